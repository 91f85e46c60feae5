// Stand-in for the ad service: there is no ad service here, so no ad is loaded and the slot is hidden.
package com.qualarix.tonanapps;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class ContentAdHelper {

    public static void load(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}

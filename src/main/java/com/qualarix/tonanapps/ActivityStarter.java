/*
 * Starts the given intent from the given activity, adding no flags.
 */
package com.qualarix.tonanapps;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

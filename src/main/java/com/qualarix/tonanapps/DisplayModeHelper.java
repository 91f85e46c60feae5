package com.qualarix.tonanapps;

import android.content.Context;

public final class DisplayModeHelper {

    /** The orientation the context is shown in, as a Configuration.ORIENTATION_* value. */
    public static int getDisplayMode(Context context) {
        // Read on every call, so it follows the current configuration after rotation.
        return context.getResources().getConfiguration().orientation;
    }
}

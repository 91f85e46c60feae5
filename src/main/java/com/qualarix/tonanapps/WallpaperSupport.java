package com.qualarix.tonanapps;

import android.os.Build;

public final class WallpaperSupport {

    /** WallpaperManager, through which a photo becomes the wallpaper, exists from API 5. */
    public static boolean isUnavailable() {
        // ECLAIR is API level 5, so this is true only on levels 1 to 4.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}

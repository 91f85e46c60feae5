package com.qualarix.tonanapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

/**
 * The ACTION_ATTACH_DATA chooser is given a copy of the photo in the shared Pictures folder. Where
 * no activity takes that chooser, the system's wallpaper picker is opened instead: the copy is
 * among the pictures it offers.
 */
public final class WallpaperChooserHelper {

    /** The copy can be saved only while shared storage is mounted. */
    public static boolean canUseChooser() {
        // Read-only, removed and shared states all give false, since the copy has to be written.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The picker can offer the copy only where the copy could be saved. */
    public static boolean hasFallback() {
        // Same test: the chooser and its fallback are usable together or not at all.
        return canUseChooser();
    }

    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

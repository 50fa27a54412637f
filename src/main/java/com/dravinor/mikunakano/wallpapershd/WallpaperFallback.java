/*
 * Constant switches, plus a handler that offers a chooser for the system's set-wallpaper action.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.app.Activity;
import android.content.Intent;

// For devices where no app takes ACTION_ATTACH_DATA. Off in this build, so the screens write the
// wallpaper themselves.
public final class WallpaperFallback {

    public static boolean prefersChooser() {
        return false;
    }

    public static boolean canHandle() {
        return false;
    }

    // Opens the system wallpaper picker
    public static void handle(Activity activity) {
        // A null title lets the chooser show its default heading.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}

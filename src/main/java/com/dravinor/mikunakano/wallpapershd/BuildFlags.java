/*
 * Each method returns a constant false, so callers that ask whether a feature is disabled always
 * go ahead.
 */
package com.dravinor.mikunakano.wallpapershd;

// Build switches for the storage and wallpaper features; in this app both are on.
public final class BuildFlags {

    public static boolean isStorageDisabled() {
        return false;
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}

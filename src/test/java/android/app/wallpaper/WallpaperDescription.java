// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its signatures, so without
// it WallpaperManager fails to start under SDK 35. Test class path only.
package android.app.wallpaper;

/**
 * Has no members, because only its name has to resolve.
 */
public final class WallpaperDescription {
}

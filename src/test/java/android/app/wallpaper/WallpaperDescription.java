package android.app.wallpaper;

/**
 * Test host stand-in: Robolectric 4.18's ShadowWallpaperManager declares methods that take this
 * Android 16 class, which the SDK 35 android-all jar lacks, so WallpaperManager cannot initialise
 * in tests without it. Only its name is needed; the app never uses it.
 */
public final class WallpaperDescription {
}

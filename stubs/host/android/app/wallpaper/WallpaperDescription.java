// Stand-in for the Android 16 (API 36) android.app.wallpaper.WallpaperDescription, absent from the SDK 35 android-all this build compiles and runs against. Robolectric 4.18's ShadowWallpaperManager names it in its method signatures, so without it WallpaperManager cannot initialize (NoClassDefFoundError); a Gradle build gets it from the compile SDK's android.jar on the test classpath. Nothing here creates one.
package android.app.wallpaper;

/**
 * Empty, unlike the platform class.
 */
public final class WallpaperDescription {
}

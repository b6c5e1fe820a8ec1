package app.evterix.data.settings

/**
 * Immutable snapshot; change a field with copy() to get a new value.
 */
data class Settings(
    val swapAB: Boolean = false,
    val accentIndex: Int = 0,
    /** Path of the picked home-screen wallpaper, or null if none. */
    val wallpaperPath: String? = null,
    val saveSyncEnabled: Boolean = true,
    /** Tree URI of the user's ROM folder, or null until one is picked. */
    val romTreeUri: String? = null,
)

package app.evterix.launcher

/** A launchable player option; [packageName] may be null. */
data class LaunchOption(
    val player: PlatformProfile.Player,
    val packageName: String?,
)

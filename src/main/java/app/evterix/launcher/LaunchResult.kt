/*
 * Outcomes of a launch attempt: success names the player, MissingTags adds unfilled placeholders,
 * and the rest carry suggestions, a platform slug or a message.
 */
package app.evterix.launcher

sealed interface LaunchResult {
    data class Launched(val player: PlatformProfile.Player) : LaunchResult
    /** Template placeholders [tags] that had no value. */
    data class MissingTags(val player: PlatformProfile.Player, val tags: List<String>) : LaunchResult
    data class NoEmulator(val suggestions: List<String>) : LaunchResult
    data class NoProfile(val platformSlug: String) : LaunchResult
    data class Error(val message: String) : LaunchResult
}

/*
 * Holds a serializable platform profile with its player list; each player decides from an optional
 * filename pattern whether it handles a file, and derives a package name and a lookup key.
 */
package app.evterix.launcher

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PlatformProfile(
    val databaseVersion: Int? = null,
    val revisionNumber: Int? = null,
    val platform: Platform,
    val playerList: List<Player> = emptyList(),
) {
    @Serializable
    data class Platform(
        val name: String,
        val uniqueId: String,
        val shortname: String,
        val acceptedFilenameRegex: String? = null,
    )

    @Serializable
    data class Player(
        val name: String,
        val uniqueId: String,
        val description: String? = null,
        val acceptedFilenameRegex: String? = null,
        val amStartArguments: String,
        val killPackageProcesses: Boolean = false,
    ) {
        // An invalid pattern yields null, so the player then accepts every file.
        @Transient
        private val filenameRegex = acceptedFilenameRegex?.let { runCatching { Regex(it, RegexOption.IGNORE_CASE) }.getOrNull() }
        /**
         * Kotlin's matches needs the whole file name to match, ignoring case; without a pattern
         * every name is accepted.
         */
        fun accepts(fileName: String): Boolean = filenameRegex?.matches(fileName) ?: true
        /**
         * amStartArguments is parsed again on each access, giving null when there is no component.
         */
        val packageName: String? get() = AmStartParser.parse(amStartArguments).component?.packageName
        /**
         * For example, uniqueId "p1" and name "Video" give "p1/Video".
         */
        val key: String get() = "$uniqueId/$name"
    }
}

package app.evterix.launcher

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The shipped platform profiles, parsed from the bundled JSON, looked up by platform id
 * or by RomM platform slug.
 */
class PlatformProfiles(
    profiles: List<PlatformProfile>,
    private val aliases: Map<String, String>,
) {
    // Keyed by the profile's `platform.id` (its uniqueId).
    private val byId = profiles.associateBy { it.platform.uniqueId }

    /** All bundled profiles. */
    val all: Collection<PlatformProfile>
        get() = byId.values

    /**
     * Resolve by the RomM platform slug. Aliased slugs are mapped to the profile's canonical
     * `platform.id`; unaliased slugs are looked up directly as ids.
     */
    fun forRommSlug(slug: String): PlatformProfile? =
        byId[aliases[slug] ?: slug]

    companion object {
        /**
         * Unknown fields in the bundled JSON are ignored rather than failing the decode, so
         * profiles may carry keys that PlatformProfile does not declare.
         */
        val json = Json { ignoreUnknownKeys = true }

        /** Parse a single profile JSON file. */
        fun parseProfile(text: String): PlatformProfile =
            json.decodeFromString(PlatformProfile.serializer(), text)

        /**
         * Parse the alias map: RomM slug → canonical platform `id`.
         * Keys starting with `_` are skipped.
         */
        fun parseAliases(text: String): Map<String, String> {
            // Underscore keys are dropped only after decoding, so their values must still be JSON
            // strings, or the whole alias file fails to parse.
            return json.decodeFromString(
                MapSerializer(String.serializer(), String.serializer()),
                text,
            ).filterKeys { !it.startsWith("_") }
        }
    }
}

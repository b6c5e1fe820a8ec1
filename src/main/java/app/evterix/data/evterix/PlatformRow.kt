package app.evterix.data.evterix

import app.evterix.data.remote.PlatformDto
import kotlinx.serialization.Serializable

/**
 * Label, color and games may be absent when decoding; toDto reuses slug and name to fill the
 * alternative and display names.
 */
@Serializable
data class PlatformRow(
    val id: Int,
    val slug: String,
    val name: String,
    val label: String? = null,
    val color: String? = null,
    val games: List<CountRow> = emptyList(),
) {
    // Game count is taken from the first count row only; the logo and the last field keep their defaults.
    fun toDto(): PlatformDto = PlatformDto(
        id = id,
        slug = slug,
        alternativeName = slug,
        name = name,
        displayName = name,
        romCount = games.firstOrNull()?.count ?: 0,
    )
}

package app.evterix.data.remote

import kotlinx.serialization.Serializable

/** Page envelope returned by GET `/api/roms`. */
@Serializable
data class RomPageDto(
    val items: List<RomDto>,
    val total: Int? = null,
    val limit: Int? = null,
    val offset: Int? = null,
)

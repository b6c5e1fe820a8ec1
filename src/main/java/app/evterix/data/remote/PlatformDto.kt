package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlatformDto(
    val id: Int,
    val slug: String,
    @SerialName("alternative_name") val alternativeName: String?,
    val name: String,
    @SerialName("display_name") val displayName: String?,
    @SerialName("rom_count") val romCount: Int,
    @SerialName("url_logo") val urlLogo: String? = null,
)

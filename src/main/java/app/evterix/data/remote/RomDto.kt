package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A game as the client shows, downloads and installs it. */
@Serializable
data class RomDto(
    val id: Int,
    @SerialName("platform_id") val platformId: Int,
    @SerialName("platform_slug") val platformSlug: String,
    @SerialName("platform_fs_slug") val platformFsSlug: String,
    @SerialName("platform_display_name") val platformDisplayName: String?,
    @SerialName("name") val title: String,
    @SerialName("fs_name") val fsName: String,
    @SerialName("fs_name_no_ext") val fsNameNoExt: String,
    @SerialName("fs_extension") val fsExtension: String,
    @SerialName("fs_size_bytes") val fsSizeBytes: Long,
    val summary: String?,
    @SerialName("url_cover") val urlCover: String?,
    @SerialName("url_cover_small") val urlCoverSmall: String? = null,
    @SerialName("path_cover_small") val pathCoverSmall: String? = null,
    @SerialName("path_cover_large") val pathCoverLarge: String? = null,
    val regions: List<String> = emptyList(),
    @SerialName("has_multiple_files") val hasMultipleFiles: Boolean = false,
    val stats: GameStats? = null,
    @SerialName("title_id") val titleId: String? = null,
    @SerialName("steam_id") val steamId: Long? = null,
)

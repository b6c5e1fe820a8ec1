/*
 * Decodes a game record from snake_case JSON and maps it to the client's RomDto. toRomDto fills
 * missing values with defaults, prefers a non-blank titleZh, splits the file name and builds cover
 * URLs from the id.
 */
package app.evterix.data.evterix

import app.evterix.data.remote.RomDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Evterix game row, convertible to the client's [RomDto]. */
@Serializable
data class GameRow(
    val id: Int,
    @SerialName("platform_id") val platformId: Int,
    val title: String,
    @SerialName("title_zh") val titleZh: String? = null,
    val summary: String? = null,
    val regions: List<String> = emptyList(),
    @SerialName("size_bytes") val sizeBytes: Long? = null,
    @SerialName("fs_name") val fsName: String? = null,
    @SerialName("has_multiple_files") val hasMultipleFiles: Boolean = false,
    val platforms: PlatformRef? = null,
    @SerialName("game_stats") val stats: GameStatsRow? = null,
) {
    fun toRomDto(): RomDto {
        // A null file name becomes empty, so both the base name and the extension come out empty.
        val fs = fsName ?: ""
        val slug = platforms?.slug ?: ""
        // A blank titleZh such as "  " falls back to title.
        val display = titleZh?.takeIf { it.isNotBlank() } ?: title
        // For fsName "game.v1.zip" the base is "game.v1" and the extension "zip". A name with no
        // dot keeps the whole name as its base and gets an empty extension.
        return RomDto(
            id = id,
            platformId = platformId,
            platformSlug = slug,
            platformFsSlug = slug,
            platformDisplayName = platforms?.name,
            title = display,
            fsName = fs,
            fsNameNoExt = fs.substringBeforeLast('.'),
            fsExtension = fs.substringAfterLast('.', ""),
            fsSizeBytes = sizeBytes ?: 0,
            summary = summary,
            urlCover = Evterix.coverUrl(id, large = true),
            urlCoverSmall = Evterix.coverUrl(id, large = false),
            regions = regions,
            hasMultipleFiles = hasMultipleFiles,
            stats = stats?.toStats(),
        )
    }
}

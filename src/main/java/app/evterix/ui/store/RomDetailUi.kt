package app.evterix.ui.store

/** Screen-facing details of a ROM. */
data class RomDetailUi(
    val id: Int,
    val title: String,
    val platformName: String?,
    val sizeBytes: Long,
    val regions: String?,
    val summary: String?,
    val coverUrl: String?,
    val offline: Boolean,
)

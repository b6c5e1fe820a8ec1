package app.evterix.sync

import app.evterix.data.remote.FirmwareDto
import java.io.File

/** A firmware file plus where it belongs, its status and its url. */
data class FirmwareItem(
    val firmware: FirmwareDto,
    val target: File,
    val status: FirmwareStatus,
    val url: String,
)

/*
 * Describes one downloadable file as decoded from JSON.
 */
package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent size, md5 or zipped keys decode as 0, null and false.
 */
@Serializable
data class DownloadTicket(
    @SerialName("download_id") val downloadId: String,
    val url: String,
    @SerialName("file_name") val fileName: String,
    val size: Long = 0,
    val md5: String? = null,
    val zipped: Boolean = false,
)

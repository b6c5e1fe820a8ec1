/*
 * Describes one firmware file returned by the gateway; decoding requires only id, file_name and
 * url.
 */
package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GatewayFirmware(
    val id: Int,
    @SerialName("file_name") val fileName: String,
    val size: Long = 0L,
    val md5: String? = null,
    val verified: Boolean = false,
    val url: String,
)

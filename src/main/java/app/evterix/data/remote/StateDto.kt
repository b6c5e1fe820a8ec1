/*
 * Holds a save state's metadata as exchanged in JSON with the remote service.
 */
package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When file_size_bytes or emulator is missing, decoding yields 0 or null; the other keys are
 * required.
 */
@Serializable
data class StateDto(
    @SerialName("id") val id: Int,
    @SerialName("rom_id") val romId: Int,
    @SerialName("file_name") val fileName: String,
    @SerialName("file_size_bytes") val fileSizeBytes: Long = 0,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("emulator") val emulator: String? = null,
)

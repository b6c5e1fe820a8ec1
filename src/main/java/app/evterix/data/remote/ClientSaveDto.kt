package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ====================== Save Sync ======================

@Serializable
data class ClientSaveDto(
    @SerialName("rom_id") val romId: Int,
    @SerialName("file_name") val fileName: String,
    @SerialName("slot") val slot: String?,
    @SerialName("emulator") val emulator: String?,
    @SerialName("content_hash") val contentHash: String?,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("file_size_bytes") val fileSizeBytes: Long
)

package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirmwareDto(
    val id: Int,
    @SerialName("platform_id") val platformId: Int,
    @SerialName("file_name") val fileName: String,
    @SerialName("file_size_bytes") val fileSizeBytes: Long,
    @SerialName("md5_hash") val md5Hash: String?,
    @SerialName("is_verified") val isVerified: Boolean,
    @SerialName("is_required") val isRequired: Boolean = false,
)

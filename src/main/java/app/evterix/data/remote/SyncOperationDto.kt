package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One step the server asks for after a negotiation: [action] says whether the device uploads its
 * save [fileName] or downloads the server's save [saveId].
 */
@Serializable
data class SyncOperationDto(
    val action: String,
    @SerialName("file_name") val fileName: String,
    @SerialName("save_id") val saveId: Int? = null,
)

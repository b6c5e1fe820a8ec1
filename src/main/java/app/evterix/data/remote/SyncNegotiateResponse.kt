/*
 * Serializable sync negotiation reply, where a missing operations key decodes as an empty list.
 */
package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncNegotiateResponse(
    @SerialName("session_id") val sessionId: Int,
    val operations: List<SyncOperationDto> = emptyList(),
)

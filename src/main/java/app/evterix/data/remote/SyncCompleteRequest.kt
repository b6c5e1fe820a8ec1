/*
 * Carries the counts of sync operations that succeeded and failed, with play sessions as an
 * optional extra.
 */
package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * playSessions defaults to null when not supplied.
 */
@Serializable
data class SyncCompleteRequest(
    @SerialName("operations_completed") val operationsCompleted: Int,
    @SerialName("operations_failed") val operationsFailed: Int,
    @SerialName("play_sessions") val playSessions: List<PlaySessionEntry>? = null,
)

/*
 * Serializable sync negotiation payload; SerialName maps three fields to snake_case JSON keys.
 */
package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * deviceId and romIds are nullable, and restoreUnlisted defaults to false.
 */
@Serializable
data class SyncNegotiateRequest(
    @SerialName("device_id") val deviceId: String?,
    val saves: List<ClientSaveDto>,
    @SerialName("rom_ids") val romIds: List<Int>?,
    @SerialName("restore_unlisted") val restoreUnlisted: Boolean = false,
)

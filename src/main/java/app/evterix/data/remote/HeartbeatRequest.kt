package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Тело запроса heartbeat: идентификатор ROM (`rom_id`) и идентификатор
 * устройства (`device_id`).
 */
@Serializable
data class HeartbeatRequest(
    @SerialName("rom_id") val romId: Int,
    @SerialName("device_id") val deviceId: String,
)

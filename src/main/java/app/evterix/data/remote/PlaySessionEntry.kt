package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One finished play session, with ISO-8601 start and end times. */
@Serializable
data class PlaySessionEntry(
    @SerialName("rom_id") val romId: Int,
    @SerialName("installation_id") val installationId: String,
    @SerialName("started_at") val startedAt: String,
    @SerialName("ended_at") val endedAt: String,
    @SerialName("duration_ms") val durationMs: Long,
)

package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ingest request body; @SerialName pins each field to its p_* name. */
@Serializable
data class IngestEventsRequest(
    @SerialName("p_device") val device: String?,
    @SerialName("p_events") val events: List<UsageEvent>,
)

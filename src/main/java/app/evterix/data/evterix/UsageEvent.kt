/*
 * Serializable record of one telemetry event, using snake_case wire names, an optional game id and
 * empty props by default.
 */
package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class UsageEvent(
    @SerialName("event_id") val eventId: String,
    val name: String,
    @SerialName("game_id") val gameId: Int? = null,
    val ts: String,
    val props: JsonObject = JsonObject(emptyMap()),
)

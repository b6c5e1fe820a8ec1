/*
 * Maps the nested uppercase SYSTEM and VERSION JSON keys of a heartbeat response onto Kotlin
 * properties.
 */
package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Ответ heartbeat вида `{ "SYSTEM": { "VERSION": "..." } }`.
 */
@Serializable
data class HeartbeatDto(
    @SerialName("SYSTEM") val system: SystemDto,
) {
    /**
     * Neither property has a default, so decoding fails when SYSTEM or VERSION is missing.
     */
    @Serializable
    data class SystemDto(
        @SerialName("VERSION") val version: String,
    )
}

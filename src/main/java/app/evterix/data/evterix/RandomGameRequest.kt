package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// Random game
// ---------------------------------------------------------------------------

@Serializable
data class RandomGameRequest(
    @SerialName("p_platform") val platformId: Int?,
)

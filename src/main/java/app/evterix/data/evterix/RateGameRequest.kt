package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// Rating
// ---------------------------------------------------------------------------

@Serializable
data class RateGameRequest(
    @SerialName("p_game") val gameId: Int,
    @SerialName("p_score") val score: Double,
    @SerialName("p_review") val review: String?,
)

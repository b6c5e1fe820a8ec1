/*
 * Decodes a game statistics row whose JSON keys are snake_case, and converts it into the GameStats
 * model.
 */
package app.evterix.data.evterix

import app.evterix.data.remote.GameStats
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: a null average and zero counts and totals.
 */
@Serializable
data class GameStatsRow(
    @SerialName("rating_avg") val ratingAvg: Float? = null,
    @SerialName("rating_count") val ratingCount: Int = 0,
    @SerialName("downloads_total") val downloadsTotal: Long = 0L,
    @SerialName("plays_total") val playsTotal: Long = 0L,
) {
    fun toStats() = GameStats(ratingAvg, ratingCount, downloadsTotal, playsTotal)
}

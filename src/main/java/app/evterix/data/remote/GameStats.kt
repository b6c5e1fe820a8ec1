package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A game's rating average and count and its download and play totals. */
@Serializable
data class GameStats(
    @SerialName("rating_avg") val ratingAvg: Float?,
    @SerialName("rating_count") val ratingCount: Int,
    val downloads: Long,
    val plays: Long,
)

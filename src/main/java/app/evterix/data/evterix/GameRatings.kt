package app.evterix.data.evterix

import app.evterix.data.remote.GameStats

/**
 * Everyone's ratings for one game, plus my own row if I have rated it.
 */
data class GameRatings(
    val stats: GameStats,
    val mine: RatingRow?,
    val reviews: List<RatingRow>,
)

/*
 * Serializable request identifying a game by integer id, which is encoded under the key p_game
 * rather than gameId.
 */
package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class DeleteRatingRequest(@SerialName("p_game") val gameId: Int)

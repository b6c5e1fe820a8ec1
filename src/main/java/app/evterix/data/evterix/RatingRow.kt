/*
 * A serializable rating record whose snake_case JSON keys map to camelCase fields, with review and
 * profile defaulting to null.
 */
package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RatingRow(
    @SerialName("user_id") val userId: String,
    val score: Double,
    val review: String? = null,
    @SerialName("updated_at") val updatedAt: String,
    val profiles: ProfileRef? = null,
)

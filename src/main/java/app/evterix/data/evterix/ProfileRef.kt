package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized profile fragment with `display_name` and optional `avatar_url`.
 */
@Serializable
data class ProfileRef(
    @SerialName("display_name") val displayName: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
)

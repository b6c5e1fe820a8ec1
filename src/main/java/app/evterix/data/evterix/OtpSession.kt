package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Session with access and refresh tokens and its user. */
@Serializable
data class OtpSession(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    val user: OtpUser,
)

package app.evterix.data.auth

import kotlinx.serialization.Serializable

/** One signed-in account; username is the account's e-mail address. */
@Serializable
data class Session(
    val serverUrl: String,
    val accessToken: String,
    val refreshToken: String? = null,
    val username: String? = null,
    val userId: String? = null,
    val deviceId: String? = null,
)

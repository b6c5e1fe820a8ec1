/*
 * Serializable user record nested in OtpSession, keyed by id.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

/**
 * Email defaults to null, so payloads without it still decode.
 */
@Serializable
data class OtpUser(
    val id: String,
    val email: String? = null,
)

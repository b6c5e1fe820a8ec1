/*
 * Serializable request body carrying an email, token and type string.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailCodeRequest(
  val email: String,
  val token: String,
  val type: String,
)

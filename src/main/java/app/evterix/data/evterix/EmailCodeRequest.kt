/*
 * Serializable request body pairing an email with a create_user flag.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeRequest(val email: String, val create_user: Boolean)

/*
 * Serializable error with code and message strings, each defaulted so decoding tolerates missing
 * fields.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: String = "",
    val message: String = "",
)

/*
 * Serializable wrapper around an optional ApiError, which stays null when the error field is
 * absent.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(
    val error: ApiError? = null,
)

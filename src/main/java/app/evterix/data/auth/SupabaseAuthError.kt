/*
 * Serializable holder for the optional error_code field of an auth error body.
 */
package app.evterix.data.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class SupabaseAuthError(val error_code: String? = null)

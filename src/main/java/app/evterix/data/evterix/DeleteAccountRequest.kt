/*
 * Serializable request body whose confirm string must always be supplied, since it has no default.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable data class DeleteAccountRequest(val confirm: String)

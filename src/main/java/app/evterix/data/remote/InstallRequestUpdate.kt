/*
 * Carries a status string with an optional reason that defaults to null.
 */
package app.evterix.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class InstallRequestUpdate(
    val status: String,
    val reason: String? = null
)

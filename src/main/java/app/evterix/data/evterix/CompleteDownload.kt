/*
 * Serializable record carrying a single byte count as a Long.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable
data class CompleteDownload(val bytes: Long)

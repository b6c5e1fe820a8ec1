/*
 * Serializable payload whose sole field is a free-text reason string.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable
data class FailDownload(val reason: String)

/*
 * Pairs a platform slug with its name as a serializable value.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode it.
 */
@Serializable
data class PlatformRef(val slug: String, val name: String)

/*
 * Serializable row holding one integer count, which defaults to zero when the field is absent.
 */
package app.evterix.data.evterix

import kotlinx.serialization.Serializable

@Serializable data class CountRow(val count: Int = 0)

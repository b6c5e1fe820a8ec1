package app.evterix.data.evterix

import kotlinx.serialization.Serializable

/**
 * Error body returned by PostgREST.
 */
@Serializable
internal data class PostgrestError(
    val code: String? = null,
    val message: String? = null,
    val details: String? = null,
)

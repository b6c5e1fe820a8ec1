package app.evterix.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ErrorDto(val message: String? = null)

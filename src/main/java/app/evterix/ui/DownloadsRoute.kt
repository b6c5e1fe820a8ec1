package app.evterix.ui

import kotlinx.serialization.Serializable

/** Downloads destination. */
@Serializable
object DownloadsRoute

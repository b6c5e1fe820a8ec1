package app.evterix.ui

import kotlinx.serialization.Serializable

/** Platform list destination. */
@Serializable
object PlatformsRoute

package app.evterix.ui

import kotlinx.serialization.Serializable

/** ROM list for a platform. Carries the platform id and the platform
 * display name. */
@Serializable
data class RomsRoute(val platformId: Int, val title: String)

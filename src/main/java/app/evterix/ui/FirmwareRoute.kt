package app.evterix.ui

import kotlinx.serialization.Serializable

/** Firmware list for a platform. Carries the platform id and the platform
 * display name. */
@Serializable
data class FirmwareRoute(val platformId: Int, val title: String)

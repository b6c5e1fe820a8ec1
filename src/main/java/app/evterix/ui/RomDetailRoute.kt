package app.evterix.ui

import kotlinx.serialization.Serializable

/** ROM detail destination. Carries the ROM id only. */
@Serializable
data class RomDetailRoute(val romId: Int)

/*
 * Holds a serializable install request record, mapping the rom_id key to romId.
 */
package app.evterix.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InstallRequestDto(
    val id: String,
    @SerialName("rom_id") val romId: Int,
    val status: String
)

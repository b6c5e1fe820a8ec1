/*
 * Carries the device details sent as the JSON body of the register_device RPC call, with each
 * property serialized under its p_-prefixed parameter name.
 */
package app.evterix.data.evterix

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(
    @SerialName("p_client_device_id") val clientDeviceId: String,
    @SerialName("p_name") val name: String,
    @SerialName("p_model") val model: String,
    @SerialName("p_os") val os: String,
    @SerialName("p_app_version") val appVersion: String,
    @SerialName("p_channel") val channel: String,
)

package app.evterix.data.remote

import kotlinx.serialization.Serializable

@Serializable
class DeviceAuthInitResponse

package app.evterix.data.remote

import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * RomM `/api/...` routes the client uses.
 */
interface RommApi {

    // -- Auth --

    /** Password grant in *form* encoding. */
    @POST("api/token")
    @FormUrlEncoded
    suspend fun passwordToken(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("scope") scope: String,
        @Field("grant_type") grantType: String = "password",
    ): TokenResponse

    /** Refresh-token grant. */
    @POST("api/token")
    @FormUrlEncoded
    suspend fun refreshToken(
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token",
    ): TokenResponse

    /** Device pairing, step 1: starts a pairing. */
    @POST("api/auth/device/init")
    suspend fun deviceAuthInit(@Body body: DeviceAuthInitRequest): DeviceAuthInitResponse

    /**
     * Device pairing, step 2: approves a code with the caller's own Bearer token.
     * Wrapped in [Response] since no body is expected.
     */
    @POST("api/auth/device/approve")
    suspend fun deviceAuthApprove(
        @Header("Authorization") auth: String,
        @Body body: DeviceAuthApproveRequest,
    ): Response<Unit>

    /**
     * Device pairing, step 3: polls for the tokens. Wrapped in [Response] so non-2xx
     * replies can be inspected instead of thrown.
     */
    @POST("api/auth/device/token")
    suspend fun deviceAuthToken(
        @Body body: DeviceAuthTokenRequest,
    ): Response<DeviceAuthTokenResponse>

    // -- Devices --

    @POST("api/devices")
    suspend fun registerDevice(@Body body: RegisterDeviceRequest): RegisterDeviceResponse

    /** Updates the registered device [deviceId]. */
    @PUT("api/devices/{device}")
    suspend fun updateDevice(
        @Path("device") deviceId: String,
        @Body body: DeviceUpdateRequest,
    ): Response<Unit>

    /** Reports an install request's outcome back to the server. */
    @PUT("api/devices/{device}/installs/{request}")
    suspend fun reportInstall(
        @Path("device") deviceId: String,
        @Path("request") requestId: String,
        @Body body: InstallRequestUpdate,
    ): Response<Unit>

    /** Claims the install requests pending for this device. */
    @POST("api/devices/{device}/installs/claim")
    suspend fun claimInstalls(@Path("device") deviceId: String): List<InstallRequestDto>

    // -- Activity heartbeat --

    /** Wrapped in [Response] since no body is expected. */
    @POST("api/activity/heartbeat")
    suspend fun heartbeat(@Body body: HeartbeatRequest): Response<Unit>

    /** Ends this device's active session. */
    @DELETE("api/activity/heartbeat")
    suspend fun endHeartbeat(@Query("device_id") deviceId: String): Response<Unit>

    // -- Read endpoints --

    @GET("api/heartbeat")
    suspend fun heartbeat(): HeartbeatDto

    /**
     * Unlike the calls wrapped in Response, this returns the body type directly. A non-2xx reply,
     * such as an expired token, therefore throws HttpException instead of returning, and callers
     * must catch it.
     */
    @GET("api/users/me")
    suspend fun me(): UserDto

    /**
     * This reply is a bare JSON list, unlike roms() below, which is decoded as the RomPageDto
     * envelope. When roms() receives a platformIds list, each id is sent as its own repeated
     * platform_ids query parameter. When the list is null, that parameter is left out entirely.
     */
    @GET("api/platforms")
    suspend fun platforms(): List<PlatformDto>

    /** Page envelope `{items, total, …}` (not a bare list). */
    @GET("api/roms")
    suspend fun roms(
        @Query("platform_ids") platformIds: List<Int>? = null,
        @Query("search_term") searchTerm: String? = null,
        @Query("order_by") orderBy: String? = "name",
        @Query("order_dir") orderDir: String? = "asc",
        @Query("limit") limit: Int = 60,
        @Query("offset") offset: Int = 0,
        @Query("with_char_index") withCharIndex: Boolean = false,
        @Query("with_filter_values") withFilterValues: Boolean = false,
    ): RomPageDto

    /**
     * An unknown or unreadable id comes back as a non-2xx reply, so this throws in the same way as
     * me().
     */
    @GET("api/roms/{id}")
    suspend fun rom(@Path("id") id: Int): RomDto

    // -- States (save states) --

    /** The save states of one game. */
    @GET("api/states")
    suspend fun states(@Query("rom_id") romId: Int): List<StateDto>

    /** Uploads [stateFile] as game [romId]'s state for [emulator]. */
    @Multipart
    @POST("api/states")
    suspend fun uploadState(
        @Part stateFile: MultipartBody.Part,
        @Query("rom_id") romId: Int,
        @Query("emulator") emulator: String,
    ): StateDto

    /** Streams the state file's bytes. */
    @Streaming
    @GET("api/states/{id}/content")
    suspend fun downloadState(@Path("id") id: Int): ResponseBody

    // -- Sync sessions (save sync) --

    /** Begins a sync session. */
    @POST("api/sync/negotiate")
    suspend fun negotiateSync(@Body body: SyncNegotiateRequest): SyncNegotiateResponse

    /** Ends a sync session. */
    @POST("api/sync/sessions/{id}/complete")
    suspend fun completeSync(
        @Path("id") sessionId: Int,
        @Body body: SyncCompleteRequest,
    ): Response<Unit>

    /** This server's firmware list for [platformId]. */
    @GET("api/firmware")
    suspend fun firmware(@Query("platform_id") platformId: Int): List<FirmwareDto>

    /** Uploads a save file for [romId]. */
    @Multipart
    @POST("api/saves")
    suspend fun uploadSave(
        @Part saveFile: MultipartBody.Part,
        @Query("rom_id") romId: Int,
        @Query("emulator") emulator: String,
        @Query("slot") slot: String,
        @Query("device_id") deviceId: String,
        @Query("content_hash") contentHash: String,
        @Query("session_id") sessionId: Int?,
        @Query("overwrite") overwrite: Boolean = false,
    ): SaveDto

    /** Streams a save file's bytes. */
    @Streaming
    @GET("api/saves/{id}/content")
    suspend fun downloadSave(
        @Path("id") id: Int,
        @Query("device_id") deviceId: String,
        @Query("session_id") sessionId: Int?,
    ): ResponseBody

    companion object {
        /** The fixed scope set. */
        val SCOPES = listOf(
            "me.read",
            "roms.read",
            "platforms.read",
            "assets.read",
            "assets.write",
            "firmware.read",
            "roms.user.read",
            "roms.user.write",
            "collections.read",
            "devices.read",
            "devices.write",
        )

        /** What this client can do, as advertised to the server. */
        val CAPABILITIES = mapOf("remote_install" to true)

        /**
         * Builds a ROM file's download URL on [base]: [fileName] is appended as exactly one
         * extra path segment via [HttpUrl.Builder.addPathSegment], which percent-encodes
         * its special characters rather than leaving them to be read as URL syntax.
         */
        fun romContentUrl(base: HttpUrl, romId: Int, fileName: String): HttpUrl =
            base.newBuilder().addPathSegments("api/roms/$romId/content")
                .addPathSegment(fileName).build()

        /**
         * Builds a firmware file's download URL on [base], encoded the same way as
         * [romContentUrl].
         */
        fun firmwareContentUrl(base: HttpUrl, id: Int, fileName: String): HttpUrl =
            base.newBuilder().addPathSegments("api/firmware/$id/content")
                .addPathSegment(fileName).build()
    }
}

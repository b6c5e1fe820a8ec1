package app.evterix.data.evterix

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * createDownload and firmware throw on a non-2xx status; complete and fail return Response, so
 * callers must check isSuccessful themselves.
 */
interface GatewayApi {
    /** Creates a download for a game and returns its ticket. */
    @POST("v1/games/{id}/downloads")
    suspend fun createDownload(@Path("id") gameId: Int): DownloadTicket

    /** Marks a download as completed. */
    @POST("v1/downloads/{id}/complete")
    suspend fun completeDownload(@Path("id") downloadId: String, @Body body: CompleteDownload): Response<Unit>

    /** Marks a download as failed. */
    @POST("v1/downloads/{id}/fail")
    suspend fun failDownload(@Path("id") downloadId: String, @Body body: FailDownload): Response<Unit>

    /** Firmware files for a platform. */
    @GET("v1/platforms/{id}/firmware")
    suspend fun firmware(@Path("id") platformId: Int): List<GatewayFirmware>
}

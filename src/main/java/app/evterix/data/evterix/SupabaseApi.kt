/*
 * Declares suspend Retrofit calls to a Supabase backend: PostgREST table reads and writes under
 * rest/v1, RPC functions under rest/v1/rpc, an edge function under functions/v1 and email-code
 * sign-in under auth/v1. The game list and the random game RPC share GAME_SELECT, so both yield
 * rows with the same embedded platform and stats columns. Calls declared as Response expose status
 * and headers to the caller. The others return the decoded body directly.
 */
package app.evterix.data.evterix

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface SupabaseApi {
    /**
     * Prefer: count=exact makes PostgREST report the total row count in a response header, which
     * is why this returns Response. Ordering by title and then id keeps limit/offset pages stable
     * when titles repeat.
     */
    @GET("rest/v1/games")
    suspend fun games(
        @QueryMap filters: Map<String, String>,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("select") select: String = GAME_SELECT,
        @Query("order") order: String = "title.asc,id.asc",
        @Header("Prefer") prefer: String = "count=exact",
    ): Response<List<GameRow>>

    @POST("rest/v1/rpc/random_game")
    suspend fun randomGame(
        @Body body: RandomGameRequest,
        @Query("select") select: String = GAME_SELECT,
    ): List<GameRow>

    /**
     * The value must carry its PostgREST operator, such as eq. followed by the id, because
     * PostgREST reads the filter operator from the query value.
     */
    @GET("rest/v1/game_stats")
    suspend fun gameStats(
        @Query("game_id") gameIdEq: String,
        @Query("select") select: String = STATS_SELECT,
    ): List<GameStatsRow>

    @POST("rest/v1/rpc/ingest_events")
    suspend fun ingestEvents(@Body body: IngestEventsRequest): Int

    /**
     * games(count) embeds each platform's number of games.
     */
    @GET("rest/v1/platforms")
    suspend fun platforms(
        @Query("select") select: String =
            "id,slug,name,label,color,sort_order,games(count)",
        @Query("order") order: String = "sort_order.asc,name.asc",
    ): List<PlatformRow>

    @GET("rest/v1/profiles")
    suspend fun profile(
        @Query("id") idEq: String,
        @Query("select") select: String = "id,display_name,avatar_url",
    ): List<ProfileRow>

    /**
     * return=representation makes PostgREST send back the updated rows, so an empty list means the
     * id filter matched no profile.
     */
    @PATCH("rest/v1/profiles")
    suspend fun updateProfile(
        @Query("id") idEq: String,
        @Body body: ProfileUpdate,
        @Header("Prefer") prefer: String = "return=representation",
    ): Response<List<ProfileRow>>

    @GET("rest/v1/ratings")
    suspend fun ratings(
        @QueryMap filters: Map<String, String>,
        @Query("limit") limit: Int,
        @Query("select") select: String =
            "user_id,score,review,updated_at,profiles(display_name,avatar_url)",
        @Query("order") order: String = "updated_at.desc",
    ): List<RatingRow>

    @POST("rest/v1/rpc/rate_game")
    suspend fun rateGame(@Body body: RateGameRequest): Response<Unit>

    @POST("rest/v1/rpc/register_device")
    suspend fun registerDevice(@Body body: RegisterDeviceRequest): String

    @POST("functions/v1/delete-account")
    suspend fun deleteAccount(@Body body: DeleteAccountRequest): Response<Unit>

    @POST("rest/v1/rpc/delete_rating")
    suspend fun deleteRating(@Body body: DeleteRatingRequest): Response<Unit>

    @POST("auth/v1/otp")
    suspend fun sendEmailCode(@Body body: EmailCodeRequest): Response<Unit>

    @POST("auth/v1/verify")
    suspend fun verifyEmailCode(@Body body: VerifyEmailCodeRequest): Response<OtpSession>

    companion object {
        const val GAME_SELECT =
            "id,platform_id,title,title_zh,summary,regions,size_bytes," +
                "fs_name,has_multiple_files,platforms(slug,name)," +
                "game_stats(rating_avg,rating_count,downloads_total,plays_total)"
        const val STATS_SELECT =
            "rating_avg,rating_count,downloads_total,plays_total"
    }
}

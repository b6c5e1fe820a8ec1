/*
 * Reads and writes game ratings through the Supabase API on behalf of the current session's user.
 * The load method makes up to three remote calls: aggregate stats, the user's own rating, and up
 * to ten rows that have a review. It bundles their results into one GameRatings. The rate and
 * delete methods send a request and pass the response to check. On failure, check throws an
 * AuthException with a user-facing message built from the decoded error body.
 */
package app.evterix.data.evterix

import app.evterix.data.auth.AuthException
import app.evterix.data.auth.SessionStore
import app.evterix.data.remote.GameStats
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response

@Singleton
class RatingsRepository @Inject constructor(
    private val supabase: SupabaseApi,
    private val sessions: SessionStore,
    private val json: Json,
) {
    suspend fun load(gameId: Int): GameRatings {
        // Null when signed out, in which case the own-rating query is skipped and mine stays null.
        val uid = sessions.current?.userId
        // With no stats row, this falls back to a GameStats of null and zero values.
        val stats = supabase.gameStats("eq.$gameId").firstOrNull()?.toStats()
            ?: GameStats(null, 0, 0L, 0L)
        val mine = if (uid == null) null
        else supabase.ratings(
            mapOf("game_id" to "eq.$gameId", "user_id" to "eq.$uid"),
            1,
        ).firstOrNull()
        // 只取带评论的评分。
        val reviews = supabase.ratings(
            mapOf("game_id" to "eq.$gameId", "review" to "not.is.null"),
            10,
        )
        return GameRatings(stats, mine, reviews)
    }

    /** 点星或写评论。 */
    suspend fun rate(gameId: Int, score: Double, review: String?) {
        val res = supabase.rateGame(
            RateGameRequest(
                gameId,
                halfStars(score),
                review?.trim()?.takeIf { it.isNotEmpty() }?.take(MAX_REVIEW),
            ),
        )
        check(res)
    }

    /** 撤销评分。 */
    suspend fun delete(gameId: Int) {
        check(supabase.deleteRating(DeleteRatingRequest(gameId)))
    }

    private fun check(res: Response<Unit>) {
        if (res.isSuccessful) return
        // An empty, unreadable or non-JSON body yields null, so the generic HTTP message is used.
        val body = runCatching {
            json.decodeFromString<PostgrestError>(res.errorBody()?.string().orEmpty())
        }.getOrNull()
        val message = when (body?.message) {
            "rating_not_eligible" -> {
                // details 中的时长以秒计。
                val d = runCatching { json.parseToJsonElement(body.details.orEmpty()).jsonObject }
                    .getOrNull()
                val played = d?.get("played_s")?.jsonPrimitive?.int ?: 0
                val needed = d?.get("required_s")?.jsonPrimitive?.int ?: 600
                // Rounds the remaining time up to whole minutes, at least 1; for example, needed
                // 600 and played 250 gives (350+59)/60 = 6.
                val mins = ((needed - played + 59) / 60).coerceAtLeast(1)
                "再玩 $mins 分钟就能评分"
            }
            "invalid_score" -> "请选择 0.5–5 颗星"
            else -> "评分失败（HTTP ${res.code()}）"
        }
        throw AuthException(message)
    }

    /**
     * In halfStars, 2.3 doubles to 4.6 and rounds to 5, giving 2.5; a score of 0 clamps to 0.5,
     * and 7 clamps to 5.0.
     */
    companion object {
        const val MAX_REVIEW = 500

        /** 四舍五入到 0.5 步进，并限制在 0.5–5 之间。 */
        fun halfStars(score: Double): Double =
            ((2 * score).roundToLong().coerceIn(1L, 10L)).toDouble() / 2.0
    }
}

/*
 * OkHttp calls authenticate when a response asks for authorization, and it handles only requests
 * to the Supabase or gateway origins that are outside the /auth/ and /functions/ paths. Refreshes
 * run under a lock on this authenticator, so a thread that waited can reuse a token another thread
 * already stored. A failed or impossible refresh removes the stored session and returns null.
 */
package app.evterix.data.auth

import app.evterix.BuildConfig
import app.evterix.data.evterix.Evterix
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

/** Refreshes an expired Supabase JWT once and replays the original request. */
class TokenAuthenticator(
    private val store: SessionStore,
    private val bareClient: OkHttpClient,
    private val json: Json,
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val url = response.request.url
        val isEvterix = Evterix.sameOrigin(url, Evterix.supabaseUrl) || Evterix.sameOrigin(url, Evterix.gatewayUrl)
        if (!isEvterix) return null
        // Requests under these paths keep their original failed response.
        if (url.encodedPath.startsWith("/auth/") || url.encodedPath.startsWith("/functions/")) return null

        val session = store.current ?: return null
        // A count of 2 means the request already carried a retried token, so a second refusal
        // stops the retries.
        if (responseCount(response) > 1) return null

        // Serialize refreshes so concurrent 401s don't race each other.
        synchronized(this) {
            val current = store.current
            // Another thread already refreshed — reuse the new token.
            if (current != null && current.accessToken != session.accessToken) {
                return withToken(response.request, current.accessToken)
            }
            // Without a refresh token the session cannot be renewed, so it is dropped.
            val refreshToken = session.refreshToken ?: run {
                store.removeAsync(session.serverUrl)
                return null
            }
            // runCatching turns network errors, a missing body or a missing access_token into
            // null, just like a non-success status.
            val refreshed = runCatching {
                val url = Evterix.supabaseUrl.resolve("auth/v1/token?grant_type=refresh_token")!!
                // JsonPrimitive quotes and escapes the token so it embeds as a JSON string.
                val req = Request.Builder().url(url)
                    .header("apikey", BuildConfig.SUPABASE_KEY)
                    .post("""{"refresh_token":${JsonPrimitive(refreshToken)}}""".toRequestBody(JSON))
                    .build()
                bareClient.newCall(req).execute().use { r ->
                    if (!r.isSuccessful) return@use null
                    val body = json.parseToJsonElement(r.body!!.string()).jsonObject
                    // If the reply omits refresh_token, the previous one is kept.
                    session.copy(
                        accessToken = body["access_token"]!!.jsonPrimitive.content,
                        refreshToken = body["refresh_token"]?.jsonPrimitive?.content ?: refreshToken,
                    )
                }
            }.getOrNull()

            if (refreshed == null) {
                store.removeAsync(session.serverUrl)
                return null
            }
            // Stored blocking so the next waiting thread sees the new token in its check above.
            store.replaceBlocking(refreshed)
            return withToken(response.request, refreshed.accessToken)
        }
    }

    private fun withToken(request: Request, token: String): Request =
        request.newBuilder().header("Authorization", "Bearer $token").build()

    /**
     * The first 401 gives 1; a 401 on the retried request gives 2.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var r = response.priorResponse
        while (r != null) {
            count++
            r = r.priorResponse
        }
        return count
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}

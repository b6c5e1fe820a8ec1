package app.evterix.data.remote

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Hands out a [RommApi] tuned to a given server, sharing one OkHttpClient and
 * Json across all of them. Caches Retrofit instances by base URL so we don't
 * allocate a new instance per request.
 */
@Singleton
class ApiProvider @Inject constructor(
    private val client: OkHttpClient,
    private val json: Json,
) {
    private val cache = ConcurrentHashMap<HttpUrl, RommApi>()

    fun forServer(serverUrl: String): RommApi {
        val base = normalizeServerUrl(serverUrl)
        // Two threads may both build an instance for a new key; the first one stored wins.
        return cache.getOrPut(base) {
            Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(RommApi::class.java)
        }
    }

    /** Parse a RomM error body into a friendly string, if possible. */
    fun parseError(body: String?): String? {
        if (body == null) return null
        // Malformed or non-matching bodies yield null.
        return runCatching { json.decodeFromString(ErrorDto.serializer(), body).message }.getOrNull()
    }

    companion object {
        /**
         * Coerce whatever the user typed into a base URL Retrofit can use:
         * trim whitespace, default to https when no scheme is given, and make
         * sure the path ends in "/" so relative endpoint paths resolve correctly.
         */
        fun normalizeServerUrl(input: String): HttpUrl {
            var s = input.trim()
            if (!s.startsWith("http://") && !s.startsWith("https://")) s = "https://$s"
            if (!s.endsWith("/")) s = "$s/"
            // Throws IllegalArgumentException for input that still isn't a valid URL.
            return s.toHttpUrl()
        }
    }
}

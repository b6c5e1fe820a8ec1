package app.evterix.data.auth

import app.evterix.BuildConfig
import app.evterix.data.evterix.Evterix
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the Supabase apikey and the signed-in user's bearer token to requests for the Supabase and
 * gateway origins. Other hosts (download ticket URLs) get nothing, an Authorization header already
 * set is kept, and Supabase's auth/ routes get no user token.
 */
class AuthInterceptor(private val sessions: SessionStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val supabase = Evterix.sameOrigin(url, Evterix.supabaseUrl)
        if (!supabase && !Evterix.sameOrigin(url, Evterix.gatewayUrl)) return chain.proceed(request)
        val builder = request.newBuilder()
        if (supabase) builder.header("apikey", BuildConfig.SUPABASE_KEY)
        val token = sessions.current?.accessToken
        if (token != null && request.header("Authorization") == null &&
            !(supabase && url.encodedPath.startsWith("/auth/"))
        ) {
            builder.header("Authorization", "Bearer $token")
        }
        return chain.proceed(builder.build())
    }
}

/*
 * Checks which requests the app's HTTP client stamps with the Supabase key and the signed-in
 * access token. After signing in through the activity, the test sends requests through a copy of
 * the app's client and records each one as it leaves. It then compares the apikey and
 * Authorization headers per URL: Supabase REST gets both, Supabase auth gets only the key, the
 * gateway only the token, and an outside origin gets neither.
 */
package app.evterix.data.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.evterix.BuildConfig
import app.evterix.MainActivity
import app.evterix.RetroApp
import app.evterix.Stands
import app.evterix.signIn
import app.evterix.ui.RootViewModel
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun keyAndTokenGoOnlyToTheAppsOwnOrigins() {
        val token = rule.activity.signIn("origin-rule@example.com")

        val seen = mutableListOf<Request>()
        // newBuilder keeps the app's interceptors, and this one is appended as the last network
        // interceptor, so it sees each request with the headers those interceptors added.
        val client = ApplicationProvider.getApplicationContext<RetroApp>().okHttpClient.newBuilder()
            .addNetworkInterceptor { seen += it.request(); it.proceed(it.request()) }.build()
        // Sends one request, closes the response and returns the request as recorded. An
        // authorization argument is set before the client's interceptors run.
        fun send(url: String, authorization: String? = null): Request {
            val request = Request.Builder().url(url).apply { authorization?.let { header("Authorization", it) } }
            client.newCall(request.build()).execute().close()
            return seen.last()
        }
        val supabase = BuildConfig.SUPABASE_URL
        val gateway = BuildConfig.GATEWAY_URL
        val key = BuildConfig.SUPABASE_KEY

        send("${supabase}rest/v1/platforms?select=id").let {
            assertEquals(key, it.header("apikey"))
            assertEquals("Bearer $token", it.header("Authorization"))
        }
        send("${supabase}auth/v1/user").let {
            assertEquals(key, it.header("apikey"))
            assertNull(it.header("Authorization"))
        }
        // An Authorization header the caller set is kept as it is, not replaced by the token.
        assertEquals("Bearer $key", send("${supabase}rest/v1/platforms?select=id", "Bearer $key").header("Authorization"))
        send("${gateway}v1/media/platforms/nes/logo").let {
            assertNull(it.header("apikey"))
            assertEquals("Bearer $token", it.header("Authorization"))
        }
        // The gateway's port under the host name localhost, which the test expects to count as a
        // different origin, so neither header is added.
        send("http://localhost:${URI(gateway).port}/v1/media/platforms/nes/logo").let {
            assertNull(it.header("apikey"))
            assertNull(it.header("Authorization"))
        }
        // Signs out at the end, so the signed-in session does not carry over.
        runBlocking { ViewModelProvider(rule.activity)[RootViewModel::class.java].auth.logout() }
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
            Stands.gateway
        }
    }
}

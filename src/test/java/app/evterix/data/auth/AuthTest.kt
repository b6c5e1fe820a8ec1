/*
 * Tests the session store and the login flow on auth classes joined by AuthStack. It covers which
 * sessions survive a reload and how they are stored, how the HTTP client handles an expired or a
 * revoked token, and which login inputs are refused locally. Each fresh() call builds a new store
 * that re-reads the persisted session, much like a restart of the app.
 */
package app.evterix.data.auth

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import app.evterix.BuildConfig
import app.evterix.Stands
import app.evterix.data.evterix.Evterix
import app.evterix.di.AppModule
import app.evterix.eventually
import app.evterix.ui.login.LoginViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val server = BuildConfig.SAVE_SERVER_URL

    /**
     * AuthStack waits until the store has left Loading, so the persisted state is already read
     * when this returns.
     */
    private fun fresh() = AuthStack(app).store

    @Test
    fun sessionIsKeptEncryptedForTheKnownServerAndAValidEmailOnly() {
        val store = fresh()
        runBlocking {
            // One session names a server other than SAVE_SERVER_URL and the other has an invalid
            // email; after a reload, neither leaves the store signed in.
            store.save(Session("https://elsewhere.example/", "at-other", username = "other@example.com"))
            store.save(Session(server, "at-bad", username = "not-an-email"))
        }
        assertEquals(SessionState.SignedOut, fresh().state.value)

        val kept = Session(server, "at-kept", "rt-kept", "kept@example.com", "uid-kept")
        runBlocking { store.save(kept) }
        // A new store reads the kept session back whole.
        val again = fresh()
        assertEquals(SessionState.SignedIn(kept), again.state.value)
        // Reads the raw stored value: neither the access token nor the email may appear in it as
        // plain text.
        val blob = runBlocking { getSessionDataStore(app).data.first()[stringPreferencesKey("accounts_blob")] }!!
        assertFalse(blob.contains("at-kept") || blob.contains("kept@example.com"))
        runBlocking { again.remove(server) }
    }

    @Test
    fun expiredTokenIsRefreshedAndReplayed_refusedRefreshSignsOut() {
        val stack = AuthStack(app)
        val before = stack.signIn("refresh-job@example.com")
        val profiles = Request.Builder().url(Evterix.supabaseUrl.resolve("rest/v1/profiles?select=id")!!).build()

        // After this the current access token is refused. A 200 whose priorResponse is a 401 shows
        // that the client refreshed and replayed the request by itself, and the body still names
        // the same user id.
        Stands.supabase.expireTokens()
        stack.client.newCall(profiles).execute().use {
            assertEquals(200, it.code)
            assertEquals(401, it.priorResponse?.code)
            assertTrue(it.body!!.string().contains(before.userId!!))
        }
        // The refresh stored a new token, and a newly loaded store eventually reads that same
        // token, so it was persisted too.
        val after = stack.store.current!!
        assertNotEquals(before.accessToken, after.accessToken)
        assertEquals(after.accessToken, eventually { fresh().current?.takeIf { it.accessToken == after.accessToken } }.accessToken)

        // With sessions revoked the refresh is refused as well: the 401 reaches the caller and the
        // store ends SignedOut.
        Stands.supabase.revokeSessions()
        stack.client.newCall(profiles).execute().use { assertEquals(401, it.code) }
        eventually { stack.store.state.value as? SessionState.SignedOut }
    }

    @Test
    fun loginRefusesAMalformedEmailOrShortCodeBeforeAnyRequest() {
        val stack = AuthStack(app)
        val sent = mutableListOf<String>()
        // Appended as an application interceptor, it records the path of every call the view
        // model's API makes.
        val client = stack.client.newBuilder().addInterceptor { sent += it.request().url.encodedPath; it.proceed(it.request()) }.build()
        val api = AppModule.supabaseApi(client, stack.json)
        val vm = LoginViewModel(AuthRepository(api, stack.store, EmailAuthClient(api, stack.json), stack.json))

        // This address is refused with the invalid-email message.
        vm.onEmail("player@example")
        vm.sendCode()
        assertEquals("请输入有效的邮箱地址", eventually { vm.state.value.error })
        // The padded, mixed-case email now passes, but the five-digit code is refused before
        // verify sends anything.
        vm.onEmail(" Login-Rule@Example.com ")
        vm.onCode("12345")
        vm.verify()
        assertEquals("请输入 6 位邮箱验证码", eventually { vm.state.value.error })
        // Neither refusal sent a request.
        assertEquals(emptyList<String>(), sent)

        // Exactly one OTP request goes out. The code is recorded under the trimmed, lower-cased
        // address, so the email is normalised before it is sent.
        vm.sendCode()
        eventually { vm.state.value.takeIf { it.codeSent } }
        assertEquals(listOf("/auth/v1/otp"), sent)
        assertTrue(Stands.supabase.lastCode("login-rule@example.com") != null)
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
        }
    }
}

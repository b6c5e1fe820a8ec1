package app.evterix.data.auth

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.evterix.Stands
import app.evterix.di.AppModule
import app.evterix.ui.RootViewModel
import app.evterix.ui.login.LoginViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [value] gives non-null (network answers arrive on other threads). */
fun <T : Any> waitFor(value: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The auth classes joined as AppModule joins them, on their own SessionStore, with no screen making requests. */
class AuthStack(context: Context) {
    val json = AppModule.json()
    val store = SessionStore(context, json).also { s -> waitFor<SessionState> { s.state.value.takeIf { it != SessionState.Loading } } }
    val client = AppModule.okHttp(store, json)
    val api = AppModule.supabaseApi(client, json)
    val auth = AuthRepository(api, store, EmailAuthClient(api, json), json)

    fun signIn(email: String): Session = runBlocking {
        auth.sendCode(email)
        auth.verifyCode(email, Stands.supabase.lastCode(email)!!)
        store.current!!
    }
}

/** Signs [email] in through the activity's login view model, so the app's own session holds it; gives the access token. */
fun ComponentActivity.signIn(email: String): String {
    val login = ViewModelProvider(this)[LoginViewModel::class.java]
    login.onEmail(email)
    login.sendCode()
    waitFor { login.state.value.takeIf { it.codeSent && !it.busy } }
    login.onCode(Stands.supabase.lastCode(email)!!)
    login.verify()
    val root = ViewModelProvider(this)[RootViewModel::class.java]
    return waitFor { (root.state.value as? SessionState.SignedIn)?.takeIf { it.session.username == email } }.session.accessToken
}

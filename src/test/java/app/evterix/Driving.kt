package app.evterix

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.evterix.data.auth.SessionState
import app.evterix.ui.RootViewModel
import app.evterix.ui.login.LoginViewModel
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/** Runs the main looper in 50 ms steps (network answers on real threads) until [value] is non-null. */
fun <T : Any> eventually(timeoutMs: Long = 20_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** A view model from the activity's Hilt factory, its SavedStateHandle holding the route [args]. */
inline fun <reified VM : ViewModel> ComponentActivity.viewModel(vararg args: Pair<String, Any?>): VM {
    val extras = MutableCreationExtras(defaultViewModelCreationExtras).apply { set(DEFAULT_ARGS_KEY, bundleOf(*args)) }
    return ViewModelProvider.create(viewModelStore, defaultViewModelProviderFactory, extras)["${VM::class.simpleName}${args.toList()}", VM::class]
}

/** Signs [email] in through the activity's login view model, so the app's own session holds it; gives the access token. */
fun ComponentActivity.signIn(email: String): String {
    val login = ViewModelProvider(this)[LoginViewModel::class.java]
    login.onEmail(email)
    login.sendCode()
    eventually { login.state.value.takeIf { it.codeSent && !it.busy } }
    login.onCode(Stands.supabase.lastCode(email)!!)
    login.verify()
    val root = ViewModelProvider(this)[RootViewModel::class.java]
    return eventually { (root.state.value as? SessionState.SignedIn)?.takeIf { it.session.username == email } }.session.accessToken
}

/** Waits until [done] holds for the flow's value, keeping the flow collected meanwhile (WhileSubscribed flows). */
fun <T> await(flow: StateFlow<T>, done: (T) -> Boolean): T {
    val scope = MainScope()
    scope.launch { flow.collect {} }
    try {
        eventually(30_000) { done(flow.value).takeIf { it } }
    } finally {
        scope.cancel()
    }
    return flow.value
}

package app.evterix

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/** Test support: a signed-in MainActivity and Hilt view models made by its factory, with route arguments. */
class SignedIn(val rule: AndroidComposeTestRule<*, out ComponentActivity>) {
    fun signIn(email: String) {
        rule.activity.signIn(email)
    }

    inline fun <reified VM : ViewModel> vm(key: String = "", vararg args: Pair<String, Any>): VM {
        val a = rule.activity
        val extras = MutableCreationExtras(a.defaultViewModelCreationExtras).apply { set(DEFAULT_ARGS_KEY, bundleOf(*args)) }
        return ViewModelProvider.create(a.viewModelStore, a.defaultViewModelProviderFactory, extras)[key + VM::class.java.name, VM::class]
    }

    /** Waits until [done] holds for the flow's value, keeping it collected meanwhile. */
    fun <T> await(flow: StateFlow<T>, done: (T) -> Boolean): T {
        val scope = MainScope()
        scope.launch { flow.collect {} }
        try {
            rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); done(flow.value) }
        } finally {
            scope.cancel()
        }
        return flow.value
    }
}

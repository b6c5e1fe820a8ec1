/*
 * Wraps the navigation host in ProvideChrome and builds the swap-setting layer inside it. The call
 * chain runs from chrome to the swapAB provider and then to the body.
 */
package app.evterix.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.evterix.data.auth.SessionState
import app.evterix.data.evterix.Profile
import app.evterix.data.settings.Settings
import app.evterix.ui.components.ProvideChrome

internal class AppNavHostChromeContent(
    private val settingsState: State<Settings>,
    private val snackbar: SnackbarHostState,
    private val sessionState: State<SessionState>,
    private val profileState: State<Profile?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ProvideChrome {
            // A new wrapper is built on every recomposition and invoked right away, so it keeps no
            // state of its own between passes.
            AppNavHostSwapABContent(settingsState, snackbar, sessionState, profileState)()
        }
    }
}

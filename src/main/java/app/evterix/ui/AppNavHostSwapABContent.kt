/*
 * Publishes the current swapAB setting as LocalSwapAB to everything beneath it, then builds and
 * invokes the body layer within that scope.
 */
package app.evterix.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import app.evterix.data.auth.SessionState
import app.evterix.data.evterix.Profile
import app.evterix.data.settings.Settings
import app.evterix.ui.components.LocalSwapAB

internal class AppNavHostSwapABContent(
    private val settingsState: State<Settings>,
    private val snackbar: SnackbarHostState,
    private val sessionState: State<SessionState>,
    private val profileState: State<Profile?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading settingsState.value here recomposes the provider whenever the setting changes,
        // so descendants that read LocalSwapAB get the new value.
        CompositionLocalProvider(LocalSwapAB provides settingsState.value.swapAB) {
            AppNavHostBodyContent(snackbar, settingsState, sessionState, profileState)()
        }
    }
}

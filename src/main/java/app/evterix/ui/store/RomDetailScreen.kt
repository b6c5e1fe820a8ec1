package app.evterix.ui.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evterix.R
import app.evterix.launcher.LaunchResult
import app.evterix.ui.components.ErrorState
import app.evterix.ui.components.Loading

// Reads the ROM state, shows a loading, error or detail view, and shows launch
// messages on a snackbar.
@Composable
fun RomDetailScreen(onBack: () -> Unit, vm: RomDetailViewModel = hiltViewModel()) {
    val romState by vm.rom.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Templates keep a literal "%s" so the message detail can be filled in later.
    val noProfile = stringResource(R.string.launch_no_profile, "%s")
    val noEmulator = stringResource(R.string.launch_no_emulator, "%s")
    val missingTags = stringResource(R.string.launch_missing_tags, "%s")
    val failed = stringResource(R.string.launch_failed, "%s")
    // Keyed on Unit, the collection starts once when the screen enters composition and is
    // cancelled when it leaves, so messages sent while off screen are not shown here.
    LaunchedEffect(Unit) {
        vm.messages.collect { msg ->
            val text = when (msg) {
                is LaunchResult.NoActiveProfile ->
                    String.format(noProfile, msg.system)
                is LaunchResult.NoEmulator ->
                    String.format(noEmulator, msg.emulatorName)
                is LaunchResult.MissingExtensions ->
                    String.format(missingTags, msg.extensions.joinToString(", "))
                is LaunchResult.LaunchFailed ->
                    String.format(failed, msg.detail)
            }
            // showSnackbar suspends until the snackbar is dismissed or times out, so messages show
            // one at a time while collection waits.
            snackbar.showSnackbar(text)
        }
    }
    Box(Modifier.fillMaxSize()) {
        when (val s = romState) {
            Loadable.Loading -> Loading()
            is Loadable.Error -> ErrorState(s.message, onRetry = vm::load)
            is Loadable.Ready -> Detail(s.value, vm, onBack)
        }
        // Drawn after the state view in the same Box, so the snackbar sits on top of it at the
        // bottom.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/*
 * Shows two switches bound to Settings flags, each sending its new value to the view model.
 */
package app.evterix.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.evterix.R
import app.evterix.data.settings.Settings

/** Button swap and save sync switches. */
@Composable
internal fun controlsSection(
    vm: SettingsViewModel,
    settings: Settings,
) {
    // The swap switch has no description line.
    ToggleRow(
        stringResource(R.string.settings_swap_ab),
        null,
        settings.swapAB,
        remember(vm) { { v -> vm.setSwapAB(v) } },
    )
    // Its callback is remembered per view model, keeping it stable across recompositions.
    ToggleRow(
        stringResource(R.string.settings_sync),
        stringResource(R.string.settings_sync_desc),
        settings.saveSyncEnabled,
        remember(vm) { { v -> vm.setSaveSync(v) } },
    )
}

package app.evterix.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.evterix.R
import app.evterix.data.settings.Settings

/**
 * Settings are read inside the returned lambda, so each recomposition shows the current swapAB
 * value.
 */
internal fun SwapABSectionContent(
    vm: SettingsViewModel,
    settingsDelegate: State<Settings>,
): @Composable () -> Unit = {
    ToggleRow(
        stringResource(R.string.settings_swap_ab),
        null,
        settingsDelegate.value.swapAB,
        remember(vm) { { v -> vm.setSwapAB(v) } },
    )
}

package app.evterix.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import app.evterix.R
import app.evterix.ui.components.Pill

/** Toggle for acting as home screen, with a shortcut to the system home settings when on. */
@Composable
internal fun HomeSection(
    vm: SettingsViewModel,
    context: Context,
    homeEnabledState: MutableState<Boolean>,
) {
    var homeEnabled by homeEnabledState
    // Both the view model and the local state are written, so the row and the shortcut below
    // recompose at once.
    ToggleRow(stringResource(R.string.settings_home),
        stringResource(R.string.settings_home_desc),
        homeEnabled,
        onToggle = {
            vm.homeEnabled = it
            homeEnabled = it
        })
    if (homeEnabled) {
        // The new-task flag lets this start from a Context that is not an Activity.
        Pill(stringResource(R.string.settings_home_choose), Icons.Default.Home,
            onClick = {
                context.startActivity(
                    Intent(Settings.ACTION_HOME_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            })
    }
}

package app.evterix.ui.settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evterix.R
import app.evterix.ui.components.Pill

/**
 * Toggle for acting as home screen, with a shortcut to the system home settings when on, and
 * Shizuku's state with a way to grant it.
 */
@Composable
internal fun systemSection(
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
        onChange = {
            vm.setHomeEnabled(it)
            homeEnabled = it
        })
    if (homeEnabled) {
        // The new-task flag lets this start from a Context that is not an Activity. A device without
        // a home settings screen is ignored.
        Pill(stringResource(R.string.settings_home_choose), Icons.Default.Home,
            onClick = {
                runCatching {
                    context.startActivity(
                        Intent(Settings.ACTION_HOME_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            })
    }
    // 0: Shizuku not running, 1: running without permission, 2: granted.
    val shizuku by vm.shizuku.collectAsStateWithLifecycle()
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.settings_shizuku))
            Text(
                stringResource(
                    when (shizuku) {
                        2 -> R.string.shizuku_granted
                        1 -> R.string.shizuku_not_granted
                        else -> R.string.shizuku_not_running
                    },
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (shizuku == 1) Pill(stringResource(R.string.shizuku_grant), Icons.Default.Security, { vm.requestShizuku() })
    }
}

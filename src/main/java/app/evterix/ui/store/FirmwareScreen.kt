/*
 * Shows the firmware files for one platform from a view model that exposes a loadable item list
 * and an optional message, both read as lifecycle-aware state. The screen branches on load state:
 * a spinner while loading, an error view whose retry calls load again, a plain text for an empty
 * list, and otherwise an optional bulk install pill, the message and one row per file. Every
 * install action goes to the view model with a lambda that formats a count into the localized done
 * text.
 */
package app.evterix.ui.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evterix.R
import app.evterix.sync.FirmwareStatus
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.ErrorState
import app.evterix.ui.components.Loading
import app.evterix.ui.components.Pill

/** BIOS/firmware panel for a platform: which files are present vs missing, with an
 *  "Install all missing" bulk action when any file is missing. */
@Composable
fun FirmwareScreen(onBack: () -> Unit, vm: FirmwareViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below STARTED, so the screen only reacts to list
    // changes while it is visible.
    val itemsState by vm.items.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // The context is captured here because stringResource may only be called during composition,
    // not inside the click lambdas that build the done text.
    val ctx = LocalContext.current
    // The header text below repeats this same title and string resource.
    ChromeHints("${vm.title} · ${stringResource(R.string.bios_title)}", Btn.A to stringResource(R.string.hint_select), Btn.B to stringResource(R.string.hint_back))

    Column(
        Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("${vm.title} · ${stringResource(R.string.bios_title)}", style = MaterialTheme.typography.headlineSmall)

        // Binding the state to s lets the Error and Ready branches smart-cast and read message and
        // value.
        when (val s = itemsState) {
            Loadable.Loading -> Loading()
            is Loadable.Error -> ErrorState(s.message, onRetry = { vm.load() })
            is Loadable.Ready -> if (s.value.isEmpty()) {
                Text(stringResource(R.string.bios_none))
            } else {
                // Only Missing files trigger the bulk action; a Different file alone shows no
                // "Install all" pill and is reinstalled per row.
                if (s.value.any { it.status == FirmwareStatus.Missing }) {
                    // The done lambda receives a number n and fills it into bios_done, so the view
                    // model decides which count is reported.
                    Pill(
                        label = stringResource(R.string.bios_install_all),
                        icon = Icons.Default.Download,
                        onClick = { vm.installMissing { n -> ctx.getString(R.string.bios_done, n) } },
                    )
                }
                // The message only appears in the ready, non-empty branch; while loading, on error
                // or with an empty list it is not shown even when set.
                message?.let { Text(it, color = MaterialTheme.colorScheme.secondary) }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keying by firmware id keeps each row's identity across list updates, and two
                    // items with the same id would make the lazy list throw.
                    items(s.value, key = { it.firmware.id }) { item ->
                        val (icon, tint) = when (item.status) {
                            FirmwareStatus.Installed -> Icons.Default.CheckCircle to MaterialTheme.colorScheme.primary
                            FirmwareStatus.Different -> Icons.Default.Warning to MaterialTheme.colorScheme.tertiary
                            FirmwareStatus.Missing -> Icons.Default.ErrorOutline to MaterialTheme.colorScheme.error
                        }
                        val statusText = when (item.status) {
                            FirmwareStatus.Installed -> stringResource(R.string.bios_installed)
                            FirmwareStatus.Different -> stringResource(R.string.bios_different)
                            FirmwareStatus.Missing -> stringResource(R.string.bios_missing)
                        }
                        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The icon is decorative for accessibility, and the status text below
                            // carries its meaning.
                            Icon(icon, contentDescription = null, tint = tint)
                            // Weight 1 gives the name column all width the pill leaves, so a long
                            // file name ellipsizes instead of pushing the button off the row.
                            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                                Text(item.firmware.fileName, style = MaterialTheme.typography.titleSmall,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(statusText, style = MaterialTheme.typography.bodySmall)
                            }
                            // Installed rows get no button; Different and Missing rows both download
                            // the file again through the same install call.
                            if (item.status != FirmwareStatus.Installed) {
                                Pill(
                                    label = stringResource(R.string.download),
                                    icon = Icons.Default.Download,
                                    onClick = { vm.install(item) { n -> ctx.getString(R.string.bios_done, n) } },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

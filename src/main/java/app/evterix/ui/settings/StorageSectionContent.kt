package app.evterix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.evterix.R
import androidx.compose.ui.res.stringResource
import app.evterix.ui.components.Pill
import app.evterix.ui.components.formatBytes

/** Storage location and free space, plus a way to get access while it is missing. */
@Composable
internal fun storageSection(
    vm: SettingsViewModel,
    pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
    context: Context,
    hasAccess: Boolean,
) {
    Text(vm.storage.describeLocation())
    Text(
        stringResource(R.string.settings_free_space, formatBytes(vm.storage.freeBytes())),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Order matters: the folder pick is checked first, so only one button shows when access is
    // missing. With access, neither button shows.
    when {
        vm.storage.needsFolderPick && !hasAccess ->
            Pill(stringResource(R.string.pick_folder), Icons.Default.FolderOpen,
                onClick = { pickFolder.launch(null) })
        // Reached only when no folder pick is needed. If there is no access screen, the tap does
        // nothing.
        !hasAccess -> {
            // Opens the system screen where storage access can be granted, if there is one.
            Pill(stringResource(R.string.grant_permission), Icons.Default.FolderOpen,
                onClick = {
                    runCatching { context.startActivity(vm.storage.accessIntent()) }
                })
        }
    }
}

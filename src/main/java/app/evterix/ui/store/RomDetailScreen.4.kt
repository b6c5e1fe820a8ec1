package app.evterix.ui.store

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.res.stringResource
import app.evterix.R
import app.evterix.launcher.SaveSupport
import app.evterix.sync.UnsupportedSaves
import app.evterix.ui.components.GamepadDialog
import app.evterix.ui.components.GlassDialogPanel

@Composable
private fun TagsDialog(
    tags: List<String>,
    onSubmit: (Map<String, String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Entered values are reset whenever the tag list changes.
    val values = remember(tags) { mutableStateMapOf<String, String>() }
    GamepadDialog(onDismiss) {
        GlassDialogPanel(title = stringResource(R.string.tags_title)) {
            // Fields follow the list order. A tag listed twice gets two fields backed by the same
            // map entry.
            tags.forEach { tag ->
                OutlinedTextField(
                    value = values[tag] ?: "",
                    onValueChange = { values[tag] = it },
                    label = { Text(tagLabel(tag)) },
                    singleLine = true,
                )
            }
            Row {
                TextButton(onClick = onDismiss) {
                    Text(stringResource(android.R.string.cancel))
                }
                // toMap() hands over a snapshot. Tags never typed into are absent from it, while a
                // field typed in and then cleared is sent as an empty string.
                TextButton(onClick = { onSubmit(values.toMap()) }) {
                    Text(stringResource(android.R.string.ok))
                }
            }
        }
    }
}

@Composable
internal fun tagLabel(tag: String): String = when (tag) {
    "ps3_title_id", "titleId", "vita_game_id" -> stringResource(R.string.tag_title_id)
    "steamappid" -> stringResource(R.string.tag_steamappid)
    else -> tag
}

@Composable
private fun SaveSupportLine(support: SaveSupport) {
    // This when has no else branch, so every new SaveSupport or UnsupportedSaves case must be
    // added here. Only Synced uses the secondary color.
    val (text, styleColor) = when (support) {
        SaveSupport.Synced -> stringResource(R.string.saves_synced) to MaterialTheme.colorScheme.secondary
        SaveSupport.Unknown -> stringResource(R.string.saves_unknown) to MaterialTheme.colorScheme.onSurfaceVariant
        is SaveSupport.Unsupported -> when (support.reason) {
            UnsupportedSaves.SharedMemoryCard -> stringResource(R.string.saves_shared_card) to MaterialTheme.colorScheme.onSurfaceVariant
            UnsupportedSaves.MissingGameId -> stringResource(R.string.saves_missing_id) to MaterialTheme.colorScheme.onSurfaceVariant
            UnsupportedSaves.PrivateStorageNeedsShizuku ->
                stringResource(R.string.saves_private_storage) to MaterialTheme.colorScheme.onSurfaceVariant
        }
    }
    Text(text, style = MaterialTheme.typography.bodySmall, color = styleColor)
}

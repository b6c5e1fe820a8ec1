/*
 * Renders the body of a dialog asking for one value per tag, inside a column the caller supplies.
 * Values live in the shared snapshot map keyed by tag; save passes them to onSubmit, while cancel
 * only calls onDismiss.
 */
package app.evterix.ui.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.ui.components.NoFullscreenIme
import app.evterix.ui.components.Pill
import app.evterix.ui.theme.Surfaces

/**
 * Content lambda of the tag-prompt dialog: description, one field per tag,
 * then the primary + cancel actions.
 */
internal class TagsDialogContent(
    private val tags: List<String>,
    private val values: SnapshotStateMap<String, String>,
    private val onSubmit: (Map<String, String>) -> Unit,
    private val onDismiss: () -> Unit,
) {

    /**
     * Lays out in the caller's ColumnScope, so the text, fields and buttons stack in that column.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        scope.run {
            Text(
                stringResource(R.string.tags_explain),
                color = Surfaces.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A tag listed twice gets two fields bound to the same map key.
            tags.forEach { tag -> NoFullscreenIme { TagValueField(values, tag) } }

            // The submit lambda sends toMap(), a separate copy, so edits made after the click do
            // not change what onSubmit received.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Submit handler, remembered per (onSubmit, values).
                val submit = remember(onSubmit, values) { { onSubmit(values.toMap()) } }
                // Enabled only when every tag has a non-blank value, so an empty tag list leaves
                // it enabled; reading the snapshot map here recomposes the button as entries
                // change.
                Pill(
                    stringResource(R.string.tags_save_and_play),
                    Icons.Default.PlayArrow,
                    onClick = submit,
                    primary = true,
                    enabled = tags.all { !values[it].isNullOrBlank() },
                )
                Pill(stringResource(R.string.cancel), Icons.Default.Close, onClick = onDismiss)
            }
        }
    }
}

/*
 * Renders the downloads tab as a list of download items beside a preview pane for the selected
 * item, driven by the view model's item list and selected-id flows. The list rows and the preview
 * both read the same resolved selection. Moving up or down in the list calls vm.select with the
 * neighbouring romId, and the updated selection then drives the next recomposition. The preview
 * pairs a status line, built from downloadStatus, progressBytes and any retry reason, with action
 * pills chosen by the item's state. shortStatus supplies the compact text shown at the end of each
 * row.
 */
package app.evterix.ui.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.evterix.R
import app.evterix.download.DownloadItem
import app.evterix.download.DownloadState
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.GamePreview
import app.evterix.ui.components.GameRow
import app.evterix.ui.components.GlassProgressBar
import app.evterix.ui.components.Pill
import app.evterix.ui.components.exitLeftTo
import app.evterix.ui.components.fadeEdges
import app.evterix.ui.components.formatBytes
import app.evterix.ui.components.grabFocus
import app.evterix.ui.components.listPaneWeight
import app.evterix.ui.components.rememberGridFocus
import app.evterix.ui.theme.Surfaces

@Composable
fun DownloadsScreen(onRom: (Int) -> Unit, vm: DownloadsViewModel = hiltViewModel()) {
    val items by vm.items.collectAsStateWithLifecycle()
    val selectedId by vm.selected.collectAsStateWithLifecycle()
    // Counts items flagged active; the count is used only to add an active-downloads suffix to the
    // header title.
    val active = items.count { it.active }
    val gridFocus = rememberGridFocus(items.isNotEmpty())
 
    // The L button is given an empty label, while A and R get the details and tab-switch hints.
    ChromeHints(
        stringResource(R.string.downloads) + if (active > 0) " · " + stringResource(R.string.downloads_active, active) else "",
        Btn.A to stringResource(R.string.hint_details),
        Btn.L to "",
        Btn.R to stringResource(R.string.hint_switch_tab),
    )
    // The early return on an empty list is what lets the code below call items.first() without
    // throwing NoSuchElementException.
    if (items.isEmpty()) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Icon(Icons.Default.Download, null, Modifier.size(56.dp), Surfaces.textFaint)
            Text(stringResource(R.string.downloads_empty), Modifier.padding(top = 10.dp), color = Surfaces.textDim)
        }
        return
    }

    // Falls back to the first item when selectedId matches no item, for example after the selected
    // entry was cleared, so the preview always has an item to show.
    val selected: DownloadItem = items.find { it.romId == selectedId } ?: items.first()

    Row(
        Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        LazyColumn(
            Modifier.weight(listPaneWeight()).fillMaxHeight().fadeEdges(8.dp, 20.dp),
            contentPadding = PaddingValues(top = 8.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Rows are keyed by romId, so romIds must be unique within the list, since LazyColumn
            // rejects duplicate keys. exitUp at index 0 and exitDown at lastIndex do nothing, so
            // the selection stops at the list ends instead of wrapping.
            itemsIndexed(items, key = { _, d -> d.romId }) { idx, d ->
                GameRow(
                    title = d.title,
                    coverUrl = d.coverUrl,
                    plat = null,
                    matched = selected.romId == d.romId,
                    enterSelect = { vm.select(d.romId) },
                    enterLaunch = { vm.select(d.romId); onRom(d.romId) },
                    exitLeftFocus = grabFocus(gridFocus),
                    exitUp = { if (idx > 0) vm.select(items[idx - 1].romId) },
                    exitDown = { if (idx < items.lastIndex) vm.select(items[idx + 1].romId) },
                    exitRightFocus = grabFocus(gridFocus),
                    trailingText = shortStatus(d.state),
                )
            }
        }
        // The status parts are joined with " · " after nulls are dropped. For a Running item with
        // bytes received, this gives the downloading text followed by "received / total". A
        // Retrying item gets its reason appended.
        GamePreview(
            selected.romId,
            selected.coverUrl,
            selected.title,
            listOfNotNull(
                downloadStatus(selected.state),
                progressBytes(selected),
                (selected.state as? DownloadState.Retrying)?.reason,
            ).joinToString(" · "),
            Modifier.weight(1f - listPaneWeight()).exitLeftTo(gridFocus),
        ) {
            val state = selected.state
            if (selected.active) {
                // Only a Running state supplies a percent; any other active state, or a negative
                // percent, clamps to 0. For example, a percent of 40 becomes a fill of 0.4f.
                GlassProgressBar(((state as? DownloadState.Running)?.percent ?: 0).coerceAtLeast(0) / 100f, Modifier.padding(top = 2.dp, bottom = 6.dp))
                Pill(stringResource(R.string.cancel), Icons.Default.Close, { vm.cancel(selected) })
            } else if (state !is DownloadState.Done) {
                // Retry appears for any state that is neither active nor Done.
                Pill(stringResource(R.string.retry), Icons.Default.Refresh, { vm.retry(selected) }, primary = true)
            }
            Pill(stringResource(R.string.hint_details), Icons.Default.Info, { onRom(selected.romId) })
            // This checks the whole list, not just the selection, so the clear pill shows while
            // any item at all is inactive.
            if (items.any { !it.active }) Pill(stringResource(R.string.downloads_clear), Icons.Default.ClearAll, vm::clearFinished)
        }
    }
}
 
/**
 * A negative Running percent is shown as 0, and Idle is presented as cancelled.
 */
@Composable
fun downloadStatus(state: DownloadState): String = when (state) {
    is DownloadState.Running -> stringResource(R.string.downloading, state.percent.coerceAtLeast(0))
    DownloadState.Queued -> stringResource(R.string.download_queued)
    is DownloadState.Retrying -> stringResource(R.string.download_retrying, state.attempt)
    is DownloadState.Failed -> stringResource(R.string.download_failed, state.message)
    DownloadState.Done -> stringResource(R.string.download_done)
    DownloadState.Idle -> stringResource(R.string.download_cancelled)
}
 
/**
 * A negative percent falls back to the generic downloads label. Done returns null, so finished
 * rows show no trailing text.
 */
@Composable
private fun shortStatus(state: DownloadState) = when (state) {
    is DownloadState.Running -> if (state.percent >= 0) "${state.percent}%" else stringResource(R.string.downloads)
    DownloadState.Queued -> stringResource(R.string.download_queued)
    is DownloadState.Retrying -> stringResource(R.string.retry)
    is DownloadState.Failed -> stringResource(R.string.state_failed)
    DownloadState.Idle -> stringResource(R.string.download_cancelled)
    DownloadState.Done -> null
}
 
/**
 * Returns null unless the item is Running with bytes above 0, and listOfNotNull then drops it.
 * When total is 0 or below, only the received size is shown.
 */
private fun progressBytes(d: DownloadItem): String? =
    if (d.state is DownloadState.Running && d.bytes > 0) {
        if (d.total > 0) "${formatBytes(d.bytes)} / ${formatBytes(d.total)}" else formatBytes(d.bytes)
    } else null

package app.evterix.ui.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.download.DownloadState
import app.evterix.ui.components.GlassProgressBar
import app.evterix.ui.components.Pill
import app.evterix.ui.downloads.downloadStatus
import app.evterix.ui.theme.Surfaces
import kotlin.ranges.coerceAtLeast

// Download row of the ROM detail screen: shows the download action, or the
// cancel action and live status while a download is queued, running or retrying.

@Composable
private fun DownloadRow(
    download: DownloadState,
    focus: FocusRequester,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Queued is matched by equality, while Running and Retrying are matched by type. Every
        // other state, Failed included, offers the download action.
        val running = download is DownloadState.Running ||
            download == DownloadState.Queued ||
            download is DownloadState.Retrying
        if (!running) {
            Pill(stringResource(R.string.download), Icons.Default.Download, onDownload, Modifier.focusRequester(focus), true)
            if (download is DownloadState.Failed) {
                Text(
                    stringResource(R.string.download_failed, download.message),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only one branch is composed at a time, so the single FocusRequester always sits
                // on whichever pill is showing.
                Pill(stringResource(R.string.cancel), Icons.Default.Close, onCancel, Modifier.focusRequester(focus))
                Text(downloadStatus(download), style = MaterialTheme.typography.labelLarge)
            }
            // A Retrying state without a reason shows only the status line.
            if (download is DownloadState.Retrying && download.reason != null) {
                Text(download.reason, color = Surfaces.textDim, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (download is DownloadState.Running) {
            // A negative percent draws an empty bar rather than a negative fraction, and 45
            // becomes 0.45f. Values above 100 are not capped here.
            GlassProgressBar(download.percent.coerceAtLeast(0) / 100f)
        }
    }
}

/*
 * Small pieces shared by screens: a centred loading spinner, an error page whose retry button
 * takes focus, a width test for two-pane layouts, and formatters for byte sizes and play time.
 */
package app.evterix.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.ui.theme.Surfaces

/** Centred progress indicator for a loading page. */
@Composable
fun Loading(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary, strokeWidth = 3.dp)
    }
}

/** A failed load: the message and a retry pill, which takes focus. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    // requestFocus throws while the requester is not attached to a node, hence runCatching. The
    // effect runs once each time the error page enters composition.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Icon(Icons.Default.ErrorOutline, null, tint = Surfaces.textFaint)
        Text(message, color = Surfaces.textDim, textAlign = TextAlign.Center)
        Pill(stringResource(R.string.retry), Icons.Default.Refresh, onRetry, Modifier.focusRequester(focus), primary = true)
    }
}

/** Whether the window is wide enough for side-by-side layouts. */
@Composable
fun isWideScreen(): Boolean = LocalConfiguration.current.screenWidthDp >= 720

/** Share of the width the list pane takes beside a preview pane, which gets the rest. */
@Composable
fun listPaneWeight(): Float = if (isWideScreen()) 0.42f else 0.5f

/** Byte count for display, e.g. "1.5 GB". */
fun formatBytes(bytes: Long): String {
    // Sizes under 1024 are shown as whole bytes, with no decimal.
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    // Each loop step divides by 1024 and moves one unit up, stopping at TB. For example,
    // 1,610,612,736 bytes gives 1,572,864 KB, then 1536 MB, then 1.5, shown as "1.5 GB". Values of
    // 1024 TB or more stay in TB. format uses the default locale, so the decimal separator follows
    // it.
    var value = bytes / 1024.0
    var i = 0
    while (value >= 1024 && i < units.lastIndex) {
        value /= 1024
        i++
    }
    return "%.1f %s".format(value, units[i])
}

/** Play time for display, e.g. "2小时15分钟". */
fun formatDuration(seconds: Long): String {
    // Spare seconds are dropped once there is at least a minute. 8100 s gives h 2 and m 15, so
    // "2小时15分钟"; 3600 s gives "1小时0分钟"; 75 s gives "1分钟"; 45 s gives "45秒". Zero or negative input
    // also falls to the seconds branch.
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    return when {
        h > 0 -> "${h}小时${m}分钟"
        m > 0 -> "${m}分钟"
        else -> "${seconds}秒"
    }
}

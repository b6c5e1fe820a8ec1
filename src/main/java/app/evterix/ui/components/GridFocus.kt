package app.evterix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import kotlinx.coroutines.delay

/**
 * Restores D-pad focus to the last focused cell of a grid after navigating back to it. Create with the state holding
 * the last focused index, apply [onFocusChanged] + the per-cell [requester] to each cell, and call [restore] from a
 * LaunchedEffect keyed on coming back into composition.
 */
class GridFocus(private val last: MutableIntState) {
    private val requesters = LinkedHashMap<Int, FocusRequester>()
    internal var focusedIndex by mutableStateOf(-1)

    fun requester(index: Int): FocusRequester = requesters.getOrPut(index) { FocusRequester() }

    internal fun lastRequester(): FocusRequester = requesters[last.intValue] ?: FocusRequester.Default

    fun onFocusChanged(index: Int, focused: Boolean) {
        // A blur clears focusedIndex only if this cell still owns it, so a late blur can't wipe
        // focus that moved on; last survives blurs.
        if (focused) { last.intValue = index; focusedIndex = index } else if (focusedIndex == index) focusedIndex = -1
    }

    /** Re-requests focus on the remembered cell until one actually lands, so a stale/unattached requester
     *  during composition never silently drops focus. */
    internal suspend fun restore() {
        val target = last.intValue.coerceAtLeast(0)
        // Up to 30 tries 50 ms apart, about 1.5 s in all; -1 (never focused) targets cell 0.
        repeat(30) {
            if (focusedIndex >= 0) return
            // requestFocus may throw while the requester is unattached; swallow it and retry.
            runCatching { requesters[target]?.requestFocus() }
            delay(50)
        }
    }
}

/** A [GridFocus] whose last focused index survives leaving the screen; focus returns there once [hasItems]. */
@Composable
fun rememberGridFocus(hasItems: Boolean): GridFocus {
    val last = rememberSaveable { mutableIntStateOf(-1) }
    val grid = remember { GridFocus(last) }
    LaunchedEffect(hasItems) { if (hasItems) grid.restore() }
    return grid
}

/** D-pad left from here goes back to the grid's last focused cell. */
fun Modifier.exitLeftTo(grid: GridFocus): Modifier = focusProperties { left = grid.lastRequester() }

/** Where focus leaving a list row sideways lands: the grid's last focused cell, else the D-pad's own choice. */
fun grabFocus(grid: GridFocus): FocusRequester = grid.lastRequester()

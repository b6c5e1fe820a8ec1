/*
 * Shows the installed games as a scrollable list beside a preview pane, both driven by the view
 * model's roms and selected flows. LibraryScreen collects both flows and shows an empty-state
 * message when there are no roms. Otherwise it resolves the selected rom for the preview, whose
 * Play pill calls vm.play and whose Details pill calls onRom. Each LibraryItem collects the same
 * flows itself and calls vm.select when it is entered or when the user moves up or down. The new
 * id then flows back into both the row highlight and the preview. One GridFocus is shared by every
 * row and by the preview's left exit.
 */
package app.evterix.ui.library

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
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SportsEsports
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
import app.evterix.data.local.InstalledRom
import app.evterix.data.repo.SupportedPlatforms
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.GamePreview
import app.evterix.ui.components.GameRow
import app.evterix.ui.components.GridFocus
import app.evterix.ui.components.Pill
import app.evterix.ui.components.exitLeftTo
import app.evterix.ui.components.fadeEdges
import app.evterix.ui.components.formatBytes
import app.evterix.ui.components.formatDuration
import app.evterix.ui.components.grabFocus
import app.evterix.ui.components.listPaneWeight
import app.evterix.ui.components.rememberGridFocus
import app.evterix.ui.theme.Surfaces

@Composable
fun LibraryScreen(onRom: (Int) -> Unit, vm: LibraryViewModel = hiltViewModel()) {
    val roms by vm.roms.collectAsStateWithLifecycle()
    val selectedId by vm.selected.collectAsStateWithLifecycle()
    val gridFocus = rememberGridFocus(roms.isNotEmpty())
    // The title appends the rom count, so three roms give the library label followed by " · 3". L
    // gets an empty label, while R carries the tab-switch hint.
    ChromeHints(
        stringResource(R.string.library) + " · ${roms.size}",
        Btn.A to stringResource(R.string.hint_details),
        Btn.L to "", Btn.R to stringResource(R.string.hint_switch_tab),
    )
    // Returning early here guarantees the list is non-empty, so roms.first() below cannot throw.
    if (roms.isEmpty()) {
        Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Icon(Icons.Default.SportsEsports, null, Modifier.size(56.dp), tint = Surfaces.textFaint)
            Text(stringResource(R.string.library_empty), color = Surfaces.textDim, modifier = Modifier.padding(top = 10.dp))
        }
        return
    }
    // Falls back to the first entry when nothing (or an unknown id) is selected
    val rom = roms.firstOrNull { it.romId == selectedId } ?: roms.first()
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        LazyColumn(
            modifier = Modifier.weight(listPaneWeight()).fillMaxHeight().fadeEdges(8.dp, 20.dp),
            contentPadding = PaddingValues(top = 8.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Rows are keyed by romId, and LazyColumn rejects duplicate keys, so romIds must be
            // unique within the list.
            itemsIndexed(roms, key = { _, x -> x.romId }) { _, g ->
                LibraryItem(g, gridFocus, onRom, vm)
            }
        }
        // listOfNotNull drops missing parts, and play time appears only when playSeconds > 0. With
        // zero play time the meta is just platform and size joined by " · ". The preview weight is
        // 1 minus the list weight, so the two panes share the row width.
        GamePreview(rom.romId, rom.coverUrl, rom.name, meta = listOfNotNull(rom.platformName, formatBytes(rom.sizeBytes), rom.playSeconds.takeIf { it > 0 }?.let { stringResource(R.string.play_time, formatDuration(it)) }).joinToString(" · "), modifier = Modifier.weight(1f - listPaneWeight()).exitLeftTo(gridFocus)) {
            Pill(stringResource(R.string.hint_play), Icons.Filled.PlayArrow, { vm.play(rom) }, primary = true)
            Pill(stringResource(R.string.hint_details), Icons.Filled.Info, { onRom(rom.romId) })
        }
    }
}

/** One installed game; up/down select the neighbours, A opens its details. */
@Composable
internal fun LibraryItem(rom: InstalledRom, gridFocus: GridFocus, onRom: (Int) -> Unit, vm: LibraryViewModel) {
    val roms by vm.roms.collectAsStateWithLifecycle()
    val selectedId by vm.selected.collectAsStateWithLifecycle()
    // The index is looked up by id in the collected list rather than passed in, so up/down step
    // from this row's current position.
    val i = roms.indexOfFirst { it.romId == rom.romId }
    // Nothing or an unknown id selected matches the first row, as the preview does.
    val selected = roms.firstOrNull { it.romId == selectedId } ?: roms.firstOrNull()
    GameRow(
        title = rom.name,
        coverUrl = rom.coverUrl,
        plat = SupportedPlatforms.style(rom.platformSlug),
        matched = selected?.romId == rom.romId,
        enterSelect = { vm.select(rom.romId) },
        enterLaunch = { vm.select(rom.romId); onRom(rom.romId) },
        exitLeftFocus = grabFocus(gridFocus),
        exitUp = { roms.getOrNull(i - 1)?.let { vm.select(it.romId) } },
        exitDown = { roms.getOrNull(i + 1)?.let { vm.select(it.romId) } },
        exitRightFocus = grabFocus(gridFocus),
        trailingText = rom.playSeconds.takeIf { it > 0 }?.let { formatDuration(it) },
    )
}

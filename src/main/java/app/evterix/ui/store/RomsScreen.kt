/*
 * Renders a browsable store list with a preview pane. RomsScreen collects four view-model flows
 * (list state, installed ids, selected id and the selected entry's download) and draws a search
 * field, sort chips and a paged LazyColumn on the left, with a GamePreview for the selected entry
 * on the right. Scrolling near the end of the list asks the view model for the next page. Focusing
 * a row calls select, so the preview follows d-pad focus. Launch errors from vm.messages appear as
 * snackbars, and the private helpers below draw the rows, chips, search field and list footer.
 */
package app.evterix.ui.store

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.evterix.R
import app.evterix.data.evterix.GameSort
import app.evterix.data.remote.RomDto
import app.evterix.download.DownloadState
import app.evterix.launcher.LaunchResult
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.GamePreview
import app.evterix.ui.components.GridFocus
import app.evterix.ui.components.NoFullscreenIme
import app.evterix.ui.components.Pill
import app.evterix.ui.components.dpadEscapes
import app.evterix.ui.components.exitLeftTo
import app.evterix.ui.components.fadeEdges
import app.evterix.ui.components.focusHighlight
import app.evterix.ui.components.formatBytes
import app.evterix.ui.components.liquidGlass
import app.evterix.ui.components.listPaneWeight
import app.evterix.ui.components.rememberGridFocus
import app.evterix.ui.theme.Surfaces
import coil.compose.AsyncImage

/** Minimum width of the status pill while a download is in progress. */
private val StatusPillWidth = 132.dp

/**
 * Store screen: search bar, sort chips, infinite-scrolling list and a preview pane
 * for the selected title. Y focuses search, X cycles sort.
 */
@Composable
fun RomsScreen(onRom: (Int) -> Unit, vm: RomsViewModel = hiltViewModel()) {
  // Lifecycle-aware collection stops reading these flows while the screen is below STARTED, and
  // each value change recomposes the screen.
  val s by vm.state.collectAsStateWithLifecycle()
  val installed by vm.installed.collectAsStateWithLifecycle()
  val selectedId by vm.selected.collectAsStateWithLifecycle()
  val download by vm.selectedDownload.collectAsStateWithLifecycle()
  val list = rememberLazyListState()
  // Focus target into the list once the first page has loaded.
  val gridFocus = rememberGridFocus(s.items.isNotEmpty())
  val search = remember { FocusRequester() }
  val snackbar = remember { SnackbarHostState() }
  // Resolved here because stringResource needs a composition, while the snackbar collector below
  // runs in a coroutine that cannot call it.
  val failMsg = stringResource(R.string.launch_failed, "") // reason appended
  // The header shows the total only once it is known; with total 120 the text becomes the title
  // followed by " · 120", and with a null total it is the title alone.
  ChromeHints(
    "${vm.title}${s.total?.let { " · $it" } ?: ""}",
    Btn.A to stringResource(R.string.hint_details), Btn.B to stringResource(R.string.hint_back),
    Btn.Y to stringResource(R.string.hint_search), Btn.X to stringResource(R.string.hint_sort),
  )

  // Keyed on Unit, so one collector lives as long as the screen stays composed. Only Error results
  // produce a snackbar, and because showSnackbar suspends until dismissed, queued errors are shown
  // one at a time.
  LaunchedEffect(Unit) {
    vm.messages.collect { r ->
      if (r is LaunchResult.Error) snackbar.showSnackbar(failMsg + r.message)
    }
  }

  // derivedStateOf makes this recompose only when the boolean flips. totalItemsCount includes the
  // footer item, so with 50 rows it is 51 and the flag turns true once the last visible index
  // reaches 41. With nothing visible, index 0 is used.
  val nearEnd by remember { derivedStateOf { (list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= list.layoutInfo.totalItemsCount - 10 } }
  // Keying on items.size as well as nearEnd means that when a page arrives and the view is still
  // near the end, another load is requested; canLoadMore stops the chain.
  LaunchedEffect(nearEnd, s.items.size) { if (nearEnd && s.canLoadMore) vm.loadMore() }

  // Selection drives the preview pane; default to the first loaded item until the user picks one.
  val selected = s.items.find { it.id == selectedId } ?: s.items.firstOrNull()

  // The preview handler sees keys before the focused child does, so Y and X work even while the
  // text field has focus. Only KeyDown is handled, so one press triggers one action. runCatching
  // covers requestFocus throwing when the requester is not attached.
  Box(Modifier.fillMaxSize().onPreviewKeyEvent { e ->
    if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    // Returning true consumes Y and X so children never see them; every other key passes through.
    when (e.key) { Key.ButtonY -> { runCatching { search.requestFocus() }; true }; Key.ButtonX -> { vm.cycleSort(); true }; else -> false }
  }) {
    Row(Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
      // The list column takes listPaneWeight() of the row, and the preview below takes the
      // remaining 1 minus that weight, so the two always share the full width.
      Column(Modifier.weight(listPaneWeight()).fillMaxHeight(), verticalArrangement = Arrangement.Top) {
        // The focusRequester modifier is applied by SearchBox to the inner text field, not its
        // outer row, so Y lands directly in the editable field.
        SearchBox(s.query, vm::onQuery, Modifier.focusRequester(search))
        SortChips(s.sort, vm::setSort, Modifier.padding(top = 8.dp))
        LazyColumn(
          state = list,
          modifier = Modifier.fadeEdges(8.dp, 20.dp),
          verticalArrangement = Arrangement.spacedBy(2.dp),
          contentPadding = PaddingValues(top = 8.dp, bottom = 20.dp),
        ) {
          // Keying rows by id keeps each row's remembered focus state attached to its entry when
          // new pages are appended or the list is re-sorted.
          itemsIndexed(s.items, key = { _, it -> it.id }) { i, rom ->
            RomCard(
              rom = rom,
              coverUrl = vm.coverUrl(rom),
              onClick = { onRom(rom.id) },
              onFocus = { vm.select(rom.id); gridFocus.onFocusChanged(i, true) },
              focusRequester = focusAtGrid(gridFocus, i, s.items.firstOrNull()?.id == rom.id),
              focusExitUp = true,
              installedRomId = rom.id.takeIf { it in installed },
              trailing = { sortValue(rom, s.sort)?.let { Text(it, color = Surfaces.textDim, style = MaterialTheme.typography.labelLarge) } },
            )
          }
          // The footer is always the last item, which is why nearEnd compares against a count one
          // larger than items.size.
          item { LoadingFooter(loadingMore = s.loadingMore, loading = s.loading, error = s.error, count = s.items.size, onRetry = vm::retry) }
        }
      }
      // Right: preview pane for the selected title with its Play/Download and Details actions.
      selected?.let { rom ->
        val isInstalled = rom.id in installed
        // Empty regions and a false installed flag become null and are dropped. For example,
        // regions USA and Europe on an installed entry give "USA, Europe · <formatted size> ·
        // Installed".
        val meta = listOfNotNull(rom.regions.joinToString().ifEmpty { null }, formatBytes(rom.fsSizeBytes), if (isInstalled) stringResource(R.string.state_installed) else null).joinToString(" · ")
        GamePreview(
          key = rom.id, coverUrl = vm.coverUrl(rom), title = rom.title, meta = meta,
          modifier = Modifier.weight(1f - listPaneWeight()).exitLeftTo(gridFocus),
        ) {
          // Status pill: live progress %, Queued, or Retrying label.
          val d = download
          // An installed entry is never busy, whatever its download state. A busy pill still
          // renders but ignores clicks, which prevents a second download being queued.
          val busy = !isInstalled && (d is DownloadState.Running || d is DownloadState.Queued || d is DownloadState.Retrying)
          val label = when {
            isInstalled -> stringResource(R.string.hint_play)
            // Negative percent values are shown as 0.
            d is DownloadState.Running -> stringResource(R.string.downloading, d.percent.coerceAtLeast(0))
            d is DownloadState.Queued -> stringResource(R.string.download_queued)
            d is DownloadState.Retrying -> stringResource(R.string.download_retrying, d.attempt)
            else -> stringResource(R.string.download)
          }
          // A click plays when installed, starts a download when idle, and does nothing while
          // busy.
          Pill(label, if (isInstalled) Icons.Default.PlayArrow else Icons.Default.Download, {
            if (isInstalled) vm.play(rom.id) else if (!busy) vm.download(rom)
          },
            Modifier.let { if (busy) it.widthIn(min = StatusPillWidth) else it }, primary = true)
          Pill(stringResource(R.string.hint_details), Icons.Default.Info, { onRom(rom.id) })
        }
      }
    }
    // The host is a sibling of the Row inside the Box, so snackbars overlay the bottom centre of
    // both panes.
    SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
  }
}

@Composable
private fun SearchBox(value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
  // The fully rounded glass row is 38dp tall, with the search icon followed by the text area.
  Row(Modifier.fillMaxWidth().height(38.dp).liquidGlass(RoundedCornerShape(50)).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
    Icon(Icons.Default.Search, null, tint = Surfaces.textDim, modifier = Modifier.size(18.dp))
    Box(Modifier.weight(1f).padding(start = 8.dp)) {
      // The placeholder sits under the text field in the same Box and shows only while the query
      // is empty.
      if (value.isEmpty()) Text(stringResource(R.string.search_hint), color = Surfaces.textFaint, style = MaterialTheme.typography.bodyMedium)
      NoFullscreenIme {
        // The caller's modifier goes on the field itself, so the focus requester from RomsScreen
        // targets the editable text.
        BasicTextField(
          value = value, onValueChange = onChange, singleLine = true,
          textStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.White),
          cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
          modifier = modifier.fillMaxWidth().dpadEscapes(),
        )
      }
    }
  }
}

@Composable
private fun SortChips(current: GameSort, onSort: (GameSort) -> Unit, modifier: Modifier = Modifier) {
  // getValue throws if a GameSort entry has no label here, so any new entry needs a string added
  // to this map.
  val labels = mapOf(GameSort.Name to R.string.sort_name, GameSort.Rating to R.string.sort_rating, GameSort.Downloads to R.string.sort_downloads, GameSort.Plays to R.string.sort_plays)
  Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
    // Chips appear in the enum's declaration order; the active one is drawn with a stronger
    // primary tint and white text.
    GameSort.entries.forEach { s ->
      val active = s == current
      val shape = RoundedCornerShape(50)
      Text(
        stringResource(labels.getValue(s)),
        color = if (active) Color.White else Surfaces.textDim, style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.liquidGlass(shape, tint = if (active) MaterialTheme.colorScheme.primary.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.06f))
          .focusHighlight(shape).clickable { onSort(s) }.padding(horizontal = 12.dp, vertical = 5.dp),
      )
    }
  }
}

/** Rating / popularity value for the active sort ("★ 4.2", "↓ 9", "▶ 35"), or null for Name. */
private fun sortValue(rom: RomDto, sort: GameSort): String? {
  // Without stats every sort yields null, including Rating, so the row shows no trailing value.
  val st = rom.stats ?: return null
  return when (sort) {
    GameSort.Name -> null
    // The rating is rounded to one decimal using the default locale, so 4.16 becomes "★ 4.2" and
    // some locales show a comma.
    GameSort.Rating -> st.ratingAvg?.let { "★ %.1f".format(it) }
    // Zero counts are hidden instead of showing "↓ 0"; the same rule applies to plays.
    GameSort.Downloads -> st.downloads.takeIf { it > 0 }?.let { "↓ $it" }
    GameSort.Plays -> st.plays.takeIf { it > 0 }?.let { "▶ $it" }
  }
}

/** The focus target of row [index]; the grid restores focus to it on return. */
private fun focusAtGrid(grid: GridFocus, index: Int, isFirst: Boolean): FocusRequester =
  grid.requester(if (isFirst) 0 else index)

/** One list row: cover thumbnail, title, the sort value and an installed mark. */
@Composable
private fun RomCard(
  rom: RomDto,
  coverUrl: String?,
  onClick: () -> Unit,
  onFocus: () -> Unit,
  focusRequester: FocusRequester,
  focusExitUp: Boolean,
  installedRomId: Int?,
  trailing: @Composable () -> Unit,
) {
  // This local flag lets onFocus fire only on the transition into focus, not on every focus event
  // a focused row receives.
  var focused by remember { mutableStateOf(false) }
  val shape = RoundedCornerShape(14.dp)
  // The requester is attached before onFocusChanged so restored focus also reports through
  // onFocus. When focusExitUp is false, pressing up cannot leave the row; RomsScreen passes true.
  Row(
    Modifier.fillMaxWidth().height(48.dp)
      .focusRequester(focusRequester)
      .focusProperties { if (!focusExitUp) up = FocusRequester.Cancel }
      .onFocusChanged { if (it.isFocused && !focused) onFocus(); focused = it.isFocused }
      .then(if (focused) Modifier.liquidGlass(shape, tint = MaterialTheme.colorScheme.primary) else Modifier)
      .clickable(onClick = onClick)
      .padding(horizontal = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The chip-coloured background shows behind the 36dp crop while the cover loads or when
    // coverUrl is null.
    AsyncImage(coverUrl, null, Modifier.size(36.dp).clip(RoundedCornerShape(6.dp)).background(Surfaces.chip), contentScale = ContentScale.Crop)
    Text(
      rom.title, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
      fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium, style = MaterialTheme.typography.bodyLarge,
    )
    // The trailing slot holds the sort value text supplied by RomsScreen.
    trailing()
    // The installed icon turns white on a focused row so it stays visible against the
    // primary-tinted highlight.
    if (installedRomId != null) Icon(Icons.Default.DownloadDone, null, Modifier.size(18.dp), tint = if (focused) Color.White else MaterialTheme.colorScheme.secondary)
  }
}

/** List footer: a spinner while loading, the error with a retry, or the empty text. */
@Composable
private fun LoadingFooter(loadingMore: Boolean, loading: Boolean, error: String?, count: Int, onRetry: () -> Unit) {
  Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Branch order sets priority: an error beats the paging spinner, which beats the initial
    // spinner, which beats the empty text. When items exist and nothing is pending, the footer is
    // just padding.
    when {
      error != null -> {
        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        Pill(stringResource(R.string.retry), Icons.Default.Refresh, onRetry)
      }
      loadingMore -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Text(stringResource(R.string.load_more), color = Surfaces.textDim, style = MaterialTheme.typography.bodySmall)
      }
      loading -> CircularProgressIndicator(Modifier.size(32.dp))
      // The empty text appears only when no error is set and neither loading flag is on.
      count == 0 -> Text(stringResource(R.string.empty_list), color = Surfaces.textDim)
    }
  }
}

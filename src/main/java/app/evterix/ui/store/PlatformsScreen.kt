/*
 * Renders the platform start screen from PlatformsViewModel's platforms and covers flows. It shows
 * a loading or error page until the list is Ready, then the platforms, sorted by
 * SupportedPlatforms.rank, both as a badge strip and as a pager of cards. The pager's current page
 * is the one shared selection. Badges scroll the pager; the current page decides which card can
 * take entry focus and which platform X, Y and the bottom row act on. It is written back to
 * vm.page so the pager reopens there. Each page asks the view model for its covers when it
 * composes.
 */
package app.evterix.ui.store

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evterix.R
import app.evterix.data.remote.PlatformDto
import app.evterix.data.repo.SupportedPlatforms
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.ErrorState
import app.evterix.ui.components.Loading
import app.evterix.ui.components.Pill
import app.evterix.ui.components.TitleText
import app.evterix.ui.components.fadeHorizontal
import app.evterix.ui.components.focusHighlight
import app.evterix.ui.components.focusRing
import app.evterix.ui.components.liquidGlass
import app.evterix.ui.theme.Surfaces
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Covers in each platform's fan, as many as [PlatformsViewModel.loadCovers] fetches. */
private const val FAN_SLOTS = 5

/**
 * Start screen: a strip of platform badges over a carousel of platform cards, each with a fan of
 * its covers. A on a card opens its games, X a random game, Y its BIOS files.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PlatformsScreen(
    onPlatform: (PlatformDto) -> Unit,
    onRom: (Int) -> Unit,
    onFirmware: (PlatformDto) -> Unit,
    vm: PlatformsViewModel = hiltViewModel(),
) {
    // Both flows are collected only while the lifecycle is at least STARTED.
    val state by vm.platforms.collectAsStateWithLifecycle()
    val covers by vm.covers.collectAsStateWithLifecycle()
    // The card holding focus, -1 while focus is in the strip or elsewhere.
    var focusedCard by remember { mutableIntStateOf(-1) }
    // The tab title with the number of games across all platforms once they are loaded.
    val total = (state as? Loadable.Ready)?.value?.sumOf { it.romCount }
    // The hints are set before the state checks, so they also show while loading and on error. A's
    // hint depends on whether a card holds focus.
    ChromeHints(
        stringResource(R.string.platforms_title) + (total?.let { " · " + stringResource(R.string.platform_rom_count, it) } ?: ""),
        Btn.A to stringResource(if (focusedCard >= 0) R.string.hint_library else R.string.hint_select),
        Btn.X to stringResource(R.string.hint_random), Btn.Y to stringResource(R.string.bios),
        Btn.L to "", Btn.R to stringResource(R.string.hint_switch_tab),
    )
    // Copied to a local so the smart casts below work on one value; a delegated property cannot be
    // smart cast.
    val s = state
    // Each early return leaves out the pager, the focus effect and the key handling until the list
    // is Ready and non-empty.
    if (s is Loadable.Loading) {
        Loading()
        return
    }
    if (s is Loadable.Error) {
        Box(Modifier.fillMaxSize()) {
            // Retry reruns vm.load. The logout pill is aligned to the bottom of the same box, over
            // the error page.
            ErrorState(s.message, onRetry = vm::load)
            Pill(stringResource(R.string.logout), Icons.AutoMirrored.Filled.Logout, { vm.logout() }, Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp))
        }
        return
    }
    // Sorted once per Ready value, not on every recomposition. sortedBy is stable, so platforms of
    // equal rank keep the server's order.
    val platforms = remember(s) { (s as Loadable.Ready).value.sortedBy { SupportedPlatforms.rank(it.slug) } }
    if (platforms.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(stringResource(R.string.empty_list), color = Surfaces.textDim) }
        return
    }
    // The saved page is clamped in case the list is now shorter: page 7 with 5 platforms starts at
    // 4. The initial page counts only when the pager state is first created.
    val pager = rememberPagerState(vm.page.coerceAtMost(platforms.lastIndex)) { platforms.size }
    val scope = rememberCoroutineScope()
    // Clamped so that a currentPage past the end still maps to the last platform.
    val current = platforms[pager.currentPage.coerceAtMost(platforms.lastIndex)]
    val cardFocus = remember { FocusRequester() }
    // Stores every page change so the view model holds the page to reopen on.
    LaunchedEffect(pager.currentPage) { vm.page = pager.currentPage }
    // The current card takes focus on entry, retried until it is attached.
    LaunchedEffect(Unit) {
        // Up to 10 tries, 60 ms apart, about 600 ms in all. It stops early once a card is marked
        // focused, and a failure while the requester is not attached is swallowed.
        repeat(10) {
            if (focusedCard >= 0) return@LaunchedEffect
            delay(60)
            runCatching { cardFocus.requestFocus() }
        }
    }
    // A preview handler on the whole column, so X and Y act on the current platform wherever focus
    // sits inside it. They fire on key-down only; all other keys pass on.
    Column(
        Modifier.fillMaxSize().onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (e.key) {
                Key.ButtonX -> { vm.random(current, onRom); true }
                Key.ButtonY -> { onFirmware(current); true }
                else -> false
            }
        },
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A badge is drawn selected when its index equals the pager's current page. Choosing one
        // scrolls the pager to that index with scrollCarouselToPage, in a coroutine from the
        // screen's scope.
        LazyRow(
            Modifier.fillMaxWidth().fadeHorizontal().padding(top = 6.dp),
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(
                count = platforms.size,
                key = PlatformStripKeyLambda({ _, p -> "platform-${p.id}" }, platforms),
                contentType = PlatformStripContentTypeLambda(platforms),
            ) { i ->
                StripBadge(platforms[i], i == pager.currentPage, PlatformStripSelectAction({ page -> scope.launch { scrollCarouselToPage(pager, page) } }, i))
            }
        }
        // weight(1f) gives the pager the height left over by the strip and the bottom row. The 64
        // dp side padding leaves part of the neighbouring cards visible.
        HorizontalPager(pager, Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(horizontal = 64.dp), pageSpacing = 20.dp) { i ->
            val p = platforms[i]
            // Keyed on the platform id, so covers are requested when a page first composes and
            // again only if that page later shows another platform.
            LaunchedEffect(p.id) { vm.loadCovers(p) }
            // Only the current page carries cardFocus, so the entry effect focuses the card on
            // screen. onSelect records i and scrolls to it. onDismiss clears the mark only if it
            // still names this card, so a late dismiss from the old card cannot undo a newer
            // select.
            PlatformItemLambda(
                p, i, FAN_SLOTS, p.displayName ?: p.name, covers[p.id].orEmpty(),
                onClick = { onPlatform(p) },
                onSelect = { focusedCard = i; scope.launch { scrollCarouselToPage(pager, i) } },
                onDismiss = { if (focusedCard == i) focusedCard = -1 },
                modifier = Modifier.fillMaxSize().padding(vertical = 6.dp)
                    .then(if (i == pager.currentPage) Modifier.focusRequester(cardFocus) else Modifier),
            )()
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The bottom row follows the current page: the logo from vm.logoUrl, then pills that
            // do what X and Y do.
            AsyncImage(vm.logoUrl(current), current.displayName ?: current.name, Modifier.weight(1f).height(36.dp), alignment = Alignment.CenterStart, contentScale = ContentScale.Fit)
            Pill(stringResource(R.string.hint_random), Icons.Default.Casino, { vm.random(current, onRom) })
            Pill(stringResource(R.string.bios), Icons.Default.Memory, { onFirmware(current) })
        }
    }
}

/** A platform's short label in its badge colour; the current page's badge is filled. */
@Composable
private fun StripBadge(platform: PlatformDto, selected: Boolean, onClick: () -> Unit) {
    val style = SupportedPlatforms.style(platform.slug)
    // A 50 percent corner radius gives a full pill whatever the label's width.
    val shape = RoundedCornerShape(50)
    // The selected badge is filled with the platform's colour and white text; the others get faint
    // white glass and dim text.
    Text(
        style.label,
        color = if (selected) Color.White else Surfaces.textDim,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.liquidGlass(shape, tint = if (selected) Color(style.color) else Color.White.copy(alpha = 0.06f))
            .focusHighlight(shape).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 5.dp),
    )
}

/**
 * One carousel card: name, short label and game count beside a fan of up to [slotCount] covers.
 * [onSelect] and [onDismiss] report the card taking and losing focus.
 */
@Composable
internal fun platformsScreenItem(
    dto: PlatformDto,
    index: Int,
    slotCount: Int,
    title: String,
    urls: List<String>,
    onClick: () -> Unit,
    onSelect: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Mirrors this card's focus so the callbacks fire only on a real change; onFocusChanged can
    // report the same state more than once.
    var focused by remember { mutableStateOf(false) }
    val style = SupportedPlatforms.style(dto.slug)
    val shape = RoundedCornerShape(26.dp)
    // Slot 0 is the front cover; each further one sits a little left, tilted, smaller and fainter.
    val slots = remember(slotCount) {
        // With 5 slots, the last one (i = 4) gets rotation -24, x -1.04, y 24, scale 0.76 and
        // alpha 0.44. Alpha stays positive only while i is 7 or less.
        List(slotCount) { i -> FanSlot(rotation = -6f * i, x = -0.26f * i, y = 6f * i, scale = 1f - 0.06f * i, alpha = 1f - 0.14f * i) }
    }
    // onFocusChanged comes before clickable, so it reports the focus of the clickable's focus
    // target that follows it in the chain.
    Row(
        modifier
            .onFocusChanged {
                if (it.isFocused != focused) {
                    focused = it.isFocused
                    if (focused) onSelect() else onDismiss()
                }
            }
            .focusRing(shape, focused)
            .liquidGlass(shape, tint = Color.White.copy(alpha = 0.05f))
            .clickable(onClick = onClick)
            .padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 0.42 and 0.58 weights split the row between the text column and the cover fan.
        Column(Modifier.weight(0.42f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            TitleText(title, style = MaterialTheme.typography.headlineMedium, maxLines = 2)
            Text(
                stringResource(R.string.platform_card_meta, style.label, dto.romCount),
                color = Surfaces.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // BoxWithConstraints gives its content the pane's measured limits; fillMaxHeight lets the
        // pane use the card's full height.
        BoxWithConstraints(Modifier.weight(0.58f).fillMaxHeight()) { CoverFanContent(urls, slots) }
    }
}

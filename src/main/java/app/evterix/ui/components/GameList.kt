/*
 * Composables for a game library screen: list rows, a preview panel and a cover image that keeps
 * its shape. GameRow wraps GameListItem with a thumbnail and platform badge, and GamePreview
 * builds its cover from CoverArt. Selection and focus drive each other. When the caller marks a
 * row as matched, GameRow requests focus. The focused GameListItem then reports back through
 * onFocused, which GameRow routes to enterSelect. GamePreview restarts its crossfades whenever the
 * key or the shown value changes.
 */
package app.evterix.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.evterix.data.repo.SupportedPlatforms
import app.evterix.ui.theme.Surfaces
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

// One library row. Clicking calls onClick; gaining focus calls onFocused.

@Composable
fun GameListItem(
    title: String,
    installed: Boolean,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: String? = null,
) {
    // The interaction source is remembered so that clickable keeps one instance across
    // recompositions; with indication set to null, no ripple is drawn and the focus styling is the
    // only press feedback.
    val interaction = remember { MutableInteractionSource() }
    var focused by remember { mutableStateOf(false) }
    // Keyed on focused, this effect restarts on every flip but acts only on a change to true, so
    // onFocused fires once per focus gain rather than on each recomposition.
    LaunchedEffect(focused) { if (focused) onFocused() }
    // Fades between primary and transparent over 140 ms. When focused the colour is passed as the
    // liquidGlass tint; otherwise it is painted as a clipped background.
    val bg by animateColorAsState(
        if (focused) MaterialTheme.colorScheme.primary else Color.Transparent,
        tween(140),
        label = "row",
    )
    val shape = RoundedCornerShape(14.dp)
    // The caller's modifier comes first, so a focusRequester passed in, as GameRow does, applies
    // to this row's focusable clickable. Checking hasFocus as well as isFocused keeps the row
    // highlighted while a focused child sits inside it.
    Row(
        modifier
            .onFocusChanged { focused = it.isFocused || it.hasFocus }
            .fillMaxWidth()
            .height(40.dp)
            .then(
                if (focused) Modifier.liquidGlass(shape = shape, tint = bg)
                else Modifier.clip(shape).background(bg),
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title the leftover width, so it is ellipsized before the trailing
        // text or the icon is squeezed.
        Text(
            title,
            Modifier.weight(1f),
            color = if (focused) Color.White else Color.White.copy(alpha = 0.86f),
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge,
        )
        // When trailing is null, no text is emitted at all, so no space is reserved for it.
        if (trailing != null)
            Text(trailing, color = Surfaces.textFaint, maxLines = 1, style = MaterialTheme.typography.bodySmall)
        // The tint turns white on focus because the row background becomes primary, and a
        // secondary tint could clash with it.
        if (installed) Icon(
            Icons.Default.DownloadDone, null,
            Modifier.padding(start = 6.dp).size(18.dp),
            tint = if (focused) Color.White else MaterialTheme.colorScheme.secondary,
        )
    }
}

// A list row with cover, platform badge and a [GameListItem]. Focus follows the selection: the
// [matched] row takes focus, gaining focus selects, up/down select the neighbours, A launches.

@Composable
fun GameRow(
    title: String,
    coverUrl: String?,
    plat: SupportedPlatforms.Style?,
    matched: Boolean,
    enterSelect: () -> Unit,
    enterLaunch: () -> Unit,
    exitLeftFocus: FocusRequester,
    exitUp: () -> Unit,
    exitDown: () -> Unit,
    exitRightFocus: FocusRequester,
    trailingText: String?,
) {
    // This requester is attached to the inner GameListItem, not to the outer Row, so focus lands
    // on the clickable item.
    val focus = remember { FocusRequester() }
    // runCatching drops any exception from requestFocus, for example if the requester is not yet
    // attached in this frame. The resulting focus gain calls enterSelect; since matched is already
    // true, the effect does not restart, so there is no loop.
    LaunchedEffect(matched) { if (matched) runCatching { focus.requestFocus() } }
    // The chip background follows matched, not focus, so the selected row stays marked even after
    // focus moves left or right out of the list.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (matched) Surfaces.chip else Color.Transparent)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = coverUrl,
            contentDescription = null,
            modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp)).background(Surfaces.chip),
            contentScale = ContentScale.Crop,
        )
        // When plat is null, no badge is drawn and the title sits directly after the cover.
        plat?.let {
            Text(
                it.label,
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.clip(RoundedCornerShape(50)).background(Color(it.color)).padding(horizontal = 6.dp, vertical = 1.dp),
            )
        }
        // installed is fixed to false here, so the download icon never appears in these rows.
        GameListItem(
            title = title,
            installed = false,
            onClick = enterLaunch,
            onFocused = enterSelect,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focus)
                .focusProperties {
                    // Left and right moves jump straight to the given requesters instead of using
                    // a geometric focus search.
                    left = exitLeftFocus
                    right = exitRightFocus
                }
                .onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown) when (e.key) {
                        // Up and down only notify the caller, and only on KeyDown; a held key
                        // sends repeated KeyDown events, so each repeat calls the callback again.
                        Key.DirectionUp -> exitUp()
                        Key.DirectionDown -> exitDown()
                    }
                    // Returning false leaves the event unconsumed, so the default focus traversal
                    // still runs alongside the caller's selection change.
                    false
                },
            trailing = trailingText,
        )
    }
}

// Glass preview panel: a cover glow behind a dark gradient, then cover, title, meta and actions
// laid out in a row on wide panels and in a column otherwise.

@Composable
fun GamePreview(
    key: Any?,
    coverUrl: String?,
    title: String,
    meta: String,
    modifier: Modifier = Modifier,
    actions: @Composable () -> Unit,
) {
    // The children stack in order: blurred glow, then dark gradient, then content, with each later
    // layer drawn over the earlier ones.
    Box(
        modifier
            .fillMaxSize()
            .liquidGlass(RoundedCornerShape(26.dp), tint = Color.White.copy(alpha = 0.05f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The target is the pair of key and coverUrl, so two games that share a cover still
        // crossfade because their keys differ; the lambda uses only the url.
        AnimatedContent(
            targetState = key to coverUrl,
            transitionSpec = { fadeIn(tween(260)) togetherWith fadeOut(tween(180)) },
            label = "glow",
        ) { (_, url) ->
            SubcomposeAsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clipToBounds().alpha(.42f).blur(72.dp),
                contentScale = ContentScale.Crop,
            ) {
                // Content is drawn only on Success, so while loading or after an error the glow
                // layer stays empty instead of showing a placeholder.
                if (painter.state is AsyncImagePainter.State.Success) SubcomposeAsyncImageContent()
            }
        }
        // The gradient runs from 15% black at the top to 75% at the bottom, keeping the text
        // readable over any glow.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to Color.Black.copy(alpha = .15f),
                    1f to Color.Black.copy(alpha = .75f),
                ),
            ),
        )
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The layout is wide only when the width exceeds 1.15 times the height. For example,
            // at 600×500 dp the limit is 575, so a row is used; at 560×500 a column is used.
            if (maxWidth > maxHeight * 1.15f) {
                Row(
                    Modifier.fillMaxSize().padding(18.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The cover takes weight 1.1 against 1 for the info column. At 600 dp wide, 36
                    // dp of padding and 18 dp of spacing leave 546 dp, split into about 286 dp for
                    // the cover and 260 dp for the info.
                    AnimatedContent(
                        targetState = key to coverUrl,
                        modifier = Modifier.weight(1.1f).fillMaxHeight(),
                        transitionSpec = {
                            (fadeIn(tween(240)) + scaleIn(tween(240), initialScale = 0.94f))
                                .togetherWith(fadeOut(tween(140)))
                        },
                        label = "cover",
                    ) { (_, url) -> CoverArt(url, title) }
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Only the title is animated; the meta text below it swaps instantly
                            // when it changes.
                            AnimatedContent(
                                targetState = key to title,
                                label = "info",
                                transitionSpec = { fadeIn(tween(200)) togetherWith fadeOut(tween(120)) },
                            ) { (_, value) ->
                                Text(
                                    value,
                                    style = MaterialTheme.typography.headlineMedium.copy(lineHeight = MaterialTheme.typography.headlineMedium.lineHeight),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                )
                            }
                            Text(meta, color = Surfaces.textDim, style = MaterialTheme.typography.bodyMedium, overflow = TextOverflow.Ellipsis, maxLines = 2)
                        }
                        // FlowRow wraps the actions onto extra lines when the info column is too
                        // narrow; the narrow layout below uses a plain Row that does not wrap.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) { actions() }
                    }
                }
            } else {
                Column(
                    Modifier.fillMaxSize().padding(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Weight 1f lets the cover take whatever height is left after the title, meta
                    // and actions are measured.
                    AnimatedContent(
                        targetState = key to coverUrl,
                        modifier = Modifier.weight(1f),
                        transitionSpec = {
                            (fadeIn(tween(240)) + scaleIn(tween(240), initialScale = 0.94f))
                                .togetherWith(fadeOut(tween(140)))
                        },
                        label = "cover",
                    ) { (_, url) -> CoverArt(url, title) }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        AnimatedContent(
                            targetState = key to title,
                            label = "info",
                            transitionSpec = { fadeIn(tween(200)) togetherWith fadeOut(tween(120)) },
                        ) { (_, value) ->
                            Text(value, style = MaterialTheme.typography.titleMedium, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        }
                        Text(meta, color = Surfaces.textDim, style = MaterialTheme.typography.bodySmall, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                    // Actions sit in a single non-wrapping row here, so many actions on a narrow
                    // panel can overflow.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) { actions() }
                }
            }
        }
    }
}

// Aspect-preserving cover; the aspect ratio is corrected from the loaded image's intrinsic size.

@Composable
fun CoverArt(url: String?, contentDescription: String?, modifier: Modifier = Modifier, radius: Dp = 10.dp) {
    // Keyed by url and saved across recreation, the aspect resets to 0.75, a 3:4 portrait,
    // whenever the url changes, and holds that value until the new image loads.
    var aspect by rememberSaveable(url) { mutableFloatStateOf(.75f) }
    Box(modifier, contentAlignment = Alignment.Center) {
        // Portrait aspects (below 1) fit the height first and others fit the width; for example, a
        // 600×400 image gives 1.5 and is sized from the width. onSuccess skips sizes that are not
        // positive, including an unspecified NaN size, so aspect keeps its last value.
        AsyncImage(
            model = url,
            contentDescription = contentDescription,
            modifier = Modifier
                .aspectRatio(aspect, matchHeightConstraintsFirst = aspect < 1f)
                .shadow(18.dp, RoundedCornerShape(radius))
                .clip(RoundedCornerShape(radius))
                .background(Surfaces.chip),
            contentScale = ContentScale.Crop,
            onSuccess = { state ->
                val size = state.painter.intrinsicSize
                if (size.width > 0f && size.height > 0f) aspect = size.width / size.height
            },
        )
    }
}

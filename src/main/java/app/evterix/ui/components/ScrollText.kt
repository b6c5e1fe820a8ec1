/*
 * Renders a text block that can hold D-pad focus and drives an outer ScrollState. After each
 * placement, a position callback records the text's top and bottom in window coordinates. The key
 * handler compares those edges with the viewport rect and either scrolls or returns false so focus
 * can move on. Focus changes drive an animated wash value that only the draw phase reads, painting
 * a faint backdrop and an accent bar. The layout step widens and shifts the text so its padded
 * start gutter hangs outside the caller's slot.
 */
package app.evterix.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.focusable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * A long text block that is shifted left by its start padding (and measured wider to match),
 * becomes focusable, and on D-pad DOWN/UP smoothly scrolls [scroll] by up to 45% of the viewport
 * height (at least 200px) while the text still reaches past the viewport edge.
 * [viewport] returns the enclosing scrollable's view bounds in window coordinates.
 */
@Composable
fun DpadScrollText(
    text: String, style: TextStyle, color: Color, scroll: ScrollState, viewport: () -> Rect,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    var focused by remember { mutableStateOf(false) }
    val focusWash by animateFloatAsState(
        if (focused) 1f else 0f, animationSpec = tween(180), label = "textFocus"
    )
    val accent = MaterialTheme.colorScheme.primary
    // Window-space edges written by onGloballyPositioned and read by the key handler when a key is
    // pressed, so the remembered lambda sees current values without being rebuilt.
    var top by remember { mutableFloatStateOf(0f) }
    var bottom by remember { mutableFloatStateOf(0f) }
    // Returning false leaves the event unconsumed. This applies to key-up events and to presses
    // where the text is already fully visible in that direction.
    val onKey: (KeyEvent) -> Boolean = remember(viewport, scroll, scope) {
        { ev ->
            if (ev.type != KeyEventType.KeyDown) false else {
                // A 800px-high viewport gives a page of 360px, while a 300px one gives 135, which
                // is raised to 200.
                val vp = viewport(); val page = max(vp.height * 0.45f, 200f)
                when {
                    // The 4px tolerance stops tiny overhangs from grabbing the key.
                    // canScrollForward lets DOWN pass through once the outer scroll is at its end.
                    ev.key == Key.DirectionDown && bottom > vp.bottom + 4f && scroll.canScrollForward -> {
                        // The step is capped at the remaining overhang plus a 24px margin. For
                        // example, bottom 1000 with viewport bottom 900 gives min(360, 124) = 124.
                        scope.launch { scroll.animateScrollBy(min(page, bottom - vp.bottom + 24f), tween(260)) }; true
                    }
                    ev.key == Key.DirectionUp && top < vp.top - 4f && scroll.canScrollBackward -> {
                        // Same rule mirrored: a negative delta scrolls back by the top overhang
                        // plus 24px, capped at one page.
                        scope.launch { scroll.animateScrollBy(-min(page, vp.top - top + 24f), tween(260)) }; true
                    }
                    else -> false
                }
            }
        }
    }
    // The wash is read only while drawing, so the animation does not recompose this function.
    val focusModifier = Modifier.drawBehind {
        if (focusWash > 0f) {
            // Backdrop fills the whole padded area at up to 5% white.
            drawRoundRect(Color.White.copy(alpha = 0.05f * focusWash), cornerRadius = CornerRadius(12.dp.toPx()))
            // Accent bar, 3dp wide, sits in the 14dp start gutter, inset 6dp from the top and
            // bottom to match the vertical padding.
            drawRoundRect(
                color = accent.copy(alpha = focusWash),
                topLeft = Offset(0f, 6.dp.toPx()),
                size = Size(3.dp.toPx(), size.height - 12.dp.toPx()),
                cornerRadius = CornerRadius(2.dp.toPx())
            )
        }
    }
    Text(
        text, modifier
            .layout { measurable, constraints ->
                val pin = 14.dp.roundToPx()
                // The 22dp inset equals start plus end padding, so the text keeps the caller's
                // full width for its glyphs.
                val inset = pin + 8.dp.roundToPx()
                val p = measurable.measure(
                    constraints.copy(
                        minWidth = constraints.minWidth,
                        maxWidth = constraints.maxWidth + inset
                    )
                )
                // Reported width stays at the original maxWidth. Placing at -pin pushes the start
                // padding left of the slot, and the 8dp end padding overhangs on the right.
                layout(constraints.maxWidth, p.height) { p.place(-pin, 0) }
            }
            .onGloballyPositioned { c -> val b = c.boundsInWindow(); top = b.top; bottom = b.bottom }
            .onPreviewKeyEvent(onKey)
            .onFocusChanged { focused = it.isFocused }
            .then(focusModifier)
            .focusable()
            .padding(start = 14.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
        color = color, style = style
    )
}

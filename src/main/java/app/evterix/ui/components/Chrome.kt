/*
 * Draws the app's HUD: a top bar with logo, tabs, clock and battery, a bottom bar of controller
 * hint chips, and the shared pill and focus-ring styling. ProvideChrome places one ChromeState in
 * the composition. Screens write their hint chips and context into it through ChromeHints, and
 * BottomBar reads the hints back to draw them. Top-bar pieces keep their own state instead:
 * GlassTabs measures tab bounds to steer the droplet, and Clock and BatteryIndicator poll on
 * timers for as long as they stay in composition. Pill, focusRing and focusHighlight turn focus
 * changes into animated colour, scale and border.
 */
package app.evterix.ui.components

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.evterix.R
import app.evterix.ui.theme.Surfaces
import dev.chrisbanes.haze.HazeState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Composition local through which ChromeHints and BottomBar reach the same ChromeState; the
 * factory supplies a value only where no ProvideChrome sits above the reader.
 */
internal val LocalChrome = staticCompositionLocalOf { ChromeState() }

/** Top and bottom padding that page content reserves for the HUD bars. */
internal val ChromeInsets = PaddingValues(top = 56.dp, bottom = 48.dp)

/** Declare the current surface's hint chips and context. */
@Composable
internal fun ChromeHints(context: String, vararg hints: Pair<Btn, String>) {
    // Grabbed once during composition so the effect below writes to the instance provided above
    // this call, not to a later lookup.
    val chrome = LocalChrome.current
    // The vararg arrives as an array, whose equality is by identity, so it is copied into a list
    // to give the effect a key that compares by content.
    val list = hints.toList()
    // List equality is structural, so the fresh list built on each recomposition re-runs the
    // effect only when the hints actually change. Nothing is cleared on dispose, so the values
    // stay until another ChromeHints call overwrites them. Only a resumed screen writes, so one
    // animating out cannot overwrite the one coming in.
    LifecycleResumeEffect(context, list) {
        chrome.context = context
        chrome.hints = list
        // LifecycleResumeEffect needs its block to end with onPauseOrDispose, so an empty one is
        // supplied.
        onPauseOrDispose {}
    }
}

/**
 * Wrap the whole UI once so every ChromeHints and BottomBar below shares this one remembered state
 * for the life of the composition.
 */
@Composable internal fun ProvideChrome(content: @Composable () -> Unit) {
    val state = remember { ChromeState() }
    CompositionLocalProvider(LocalChrome provides state, content = content)
}

/**
 * Top HUD: logo, tabs and an avatar/clock/battery capsule on one row.
 */
@Composable internal fun TopBar(
    tabs: List<String>,
    selected: Int,
    account: String?,
    avatarUrl: String?,
    haze: HazeState?,
    onSelect: (Int) -> Unit,
) {
    // Fixed 40dp height plus 8dp vertical padding gives 56dp, matching the top value of
    // ChromeInsets.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp).height(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Image(
                painterResource(R.drawable.ic_logo),
                null,
                Modifier.size(30.dp),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(R.string.brand_name),
                fontWeight = FontWeight.Black,
                fontSize = 17.sp,
                letterSpacing = (-0.4).sp,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                stringResource(R.string.brand_name_zh),
                color = Surfaces.textDim,
                fontWeight = FontWeight.Bold,
                fontSize = 13.sp,
            )
        }

        // On wide screens the tabs get 14dp side padding and the account name appears beside the
        // avatar; on narrow ones the padding is 10dp and only the avatar shows.
        val wide = isWideScreen()
        GlassTabs(tabs, selected, haze, onSelect, tabPadding = if (wide) 14.dp else 10.dp)

        // The weighted spacer takes all leftover width, pushing the clock/battery capsule to the
        // far right edge.
        Spacer(Modifier.weight(1f))

        Row(
            Modifier
                .liquidGlass(CircleShape, haze)
                .padding(horizontal = 14.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // With no account, the capsule shows only the clock and battery.
            if (account != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(avatarUrl, account, 22.dp)
                    if (wide) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            account,
                            color = Surfaces.textDim,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                        )
                    }
                }
            }
            Clock()
            BatteryIndicator()
        }
    }
}

/**
 * Tab row whose selection droplet follows the selected tab's bounds, measured via [onPlaced].
 */
@Composable
private fun GlassTabs(
    tabs: List<String>,
    selected: Int,
    haze: HazeState?,
    onSelect: (Int) -> Unit,
    tabPadding: Dp,
) {
    // Maps each tab index to its left and right x in the row, filled as the tabs are placed; the
    // droplet gets nulls for a tab not yet measured.
    val bounds = remember { mutableStateMapOf<Int, Pair<Float, Float>>() }
    val droplet = rememberLiquidIndicator()
    // Called on every recomposition with the selected tab's current edges, so a new selection or a
    // new measurement moves the droplet.
    droplet.Follow(bounds[selected]?.first, bounds[selected]?.second)

    Row(
        Modifier
            .liquidGlass(CircleShape, haze)
            .drawBehind {
                // The droplet is drawn before the 4dp padding is applied, so subtracting 8dp (4dp
                // top plus 4dp bottom) fits it to the tab text's padded height.
                with(droplet) { drawDroplet(size.height - 8.dp.toPx(), Color.White.copy(alpha = 0.18f)) }
            }
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tabs.forEachIndexed { i, t ->
            val src = remember { MutableInteractionSource() }
            // Each tab fades its own colour, so on a change the old tab dims while the new one
            // brightens.
            val fg by animateColorAsState(
                if (i == selected) Color.White else Surfaces.textFaint,
                label = "tab",
            )
            Text(
                t,
                color = fg,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                modifier = Modifier
                    .onPlaced { coords ->
                        val x = coords.positionInParent().x
                        // Written from the placement pass into snapshot state, which recomposes
                        // GlassTabs and feeds the new edges to Follow.
                        bounds[i] = x to (x + coords.size.width)
                    }
                    // Tabs are not focus targets; they react to clicks only.
                    .focusProperties { canFocus = false }
                    .clickable(src, indication = null) { onSelect(i) }
                    .padding(horizontal = tabPadding, vertical = 5.dp),
            )
        }
    }
}

/** Wall-clock label for the TopBar; ticks once per 15 s. */
@Composable
private fun Clock() {
    // Starts at the time of first composition; the loop below replaces it, and each new Date
    // triggers a recomposition of the label.
    var now by remember { mutableStateOf(Date()) }
    LaunchedEffect(Unit) {
        // Runs until Clock leaves composition, which cancels the coroutine; with a 15 s step the
        // minute shown is at most about 15 s late.
        while (true) { delay(15_000); now = Date() }
    }
    // Formats with the device locale and a 24-hour pattern, so 9:05 pm reads as 21:05.
    val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
    Text(
        time,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        softWrap = false,
        maxLines = 1,
    )
}

/** Battery % read from the sticky `ACTION_BATTERY_CHANGED` broadcast, refreshed every minute. */
@Composable
private fun BatteryIndicator() {
    val ctx = LocalContext.current
    // Read once at once so the first frame has a value rather than waiting a minute for the loop.
    var level by remember { mutableStateOf(battery(ctx)) }
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000)
            level = battery(ctx)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The charging icon shows both while charging and when the battery reports full.
        val icon = if (level.second) Icons.Default.BatteryChargingFull else Icons.Default.BatteryFull
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = Surfaces.textDim)
        Text(
            "${level.first}%",
            color = Surfaces.textDim,
            style = MaterialTheme.typography.bodySmall,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/**
 * Returns the battery percent and whether the device is charging or full. Passing a null receiver
 * with this sticky action just returns the last battery broadcast without subscribing.
 */
private fun battery(ctx: Context): Pair<Int, Boolean> {
    val intent = ctx.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    // With no broadcast available every extra falls back, giving 0% and not charging.
    val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
    // Clamped to at least 1 so the division below cannot divide by zero.
    val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 100)?.coerceAtLeast(1) ?: 100
    val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
    val charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
        status == BatteryManager.BATTERY_STATUS_FULL
    // Integer maths truncates: level 45 on a scale of 50 gives 45*100/50 = 90, and level 1 on a
    // scale of 3 gives 33.
    return (level * 100 / scale) to charging
}

/** Bottom HUD showing the hint chips declared via [ChromeHints]. */
@Composable
internal fun BottomBar(swapAB: Boolean, haze: HazeState?) {
    val chrome = LocalChrome.current
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Row(
            Modifier
                .liquidGlass(CircleShape, haze)
                .padding(start = 12.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Drawn in the order the current screen passed to ChromeHints.
            chrome.hints.forEach { (rawBtn, label) ->
                val btn = if (swapAB && rawBtn == Btn.A) {
                    Btn.B
                } else if (swapAB && rawBtn == Btn.B) {
                    Btn.A
                } else {
                    rawBtn
                }
                ButtonGlyph(btn)
                // An empty label leaves only a 4dp gap after the glyph, so several glyphs sharing
                // one action sit close together; labelled chips get 12dp.
                if (label.isNotEmpty()) {
                    Text(
                        " $label",
                        color = Surfaces.textDim,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Spacer(Modifier.width(12.dp))
                } else {
                    Spacer(Modifier.width(4.dp))
                }
            }
        }
    }
}

/**
 * Controller button glyph: the button's name in black on a white chip.
 */
@Composable internal fun ButtonGlyph(btn: Btn) {
    // Shoulder buttons (L/R) get a wider rounded rectangle; all others a circle.
    val shape = if (btn == Btn.L || btn == Btn.R) RoundedCornerShape(5.dp) else CircleShape
    // Height stays 18dp, so only shoulder chips are wider than they are tall.
    val width = if (btn == Btn.L || btn == Btn.R) 22.dp else 18.dp
    Box(
        Modifier
            .size(width, 18.dp)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.88f)),
        contentAlignment = Alignment.Center,
    ) {
        // The chip shows btn.name as its text, so renaming a constant changes what the user sees.
        Text(
            text = btn.name,
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * Rounded action button whose look tracks focus: focused shows white with dark text, primary uses
 * the theme's primary colour at 85% alpha, and otherwise faint white. Focus wins over primary.
 */
@Composable
internal fun Pill(
    label: String,
    icon: ImageVector?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    enabled: Boolean = true,
) {
    // Passed to clickable with indication set to null, so presses draw no ripple and focus is the
    // only feedback.
    val src = remember { MutableInteractionSource() }
    // Focus drives the background tint, text colour and scale.
    var focused by remember { mutableStateOf(false) }
    val accent = MaterialTheme.colorScheme.primary
    val bg by animateColorAsState(
        when {
            focused -> Color.White
            primary -> accent.copy(alpha = 0.85f)
            else -> Color.White.copy(alpha = 0.10f)
        },
        label = "pillBg",
    )
    val fg by animateColorAsState(
        if (focused) Color(0xFF111217) else Color.White,
        label = "pillFg",
    )
    // Spring-scale 6% on focus.
    val scale by animateFloatAsState(
        if (focused) 1.06f else 1f,
        animationSpec = spring(
            dampingRatio = 0.6f,
            stiffness = 500f,
        ),
        label = "pillScale",
    )
    Row(
        modifier
            .onFocusChanged { focused = it.isFocused || it.hasFocus }
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                // Disabled pills are drawn at half opacity, and clickable below ignores clicks
                // while enabled is false.
                alpha = if (enabled) 1f else 0.5f
            }
            .liquidGlass(CircleShape, tint = bg)
            .clickable(
                interactionSource = src,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            )
            .padding(horizontal = 15.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = fg)
            Spacer(Modifier.width(6.dp))
        }
        // Tabular figures.
        Text(
            label, color = fg, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
            style = TextStyle(fontFeatureSettings = "tnum"),
        )
    }
}

/**
 * White ring with a slight spring scale, shown while [focused].
 *
 * @param shape Corner rounding of the ring.
 * @param focused Whether the ring is shown.
 */
@Composable
internal fun Modifier.focusRing(
    shape: RoundedCornerShape = RoundedCornerShape(14.dp),
    focused: Boolean,
): Modifier {
    // Fades to transparent rather than dropping the border, so losing focus animates out.
    val ringColor by animateColorAsState(
        if (focused) Color.White else Color.Transparent,
        label = "ring",
    )
    val scale by animateFloatAsState(
        if (focused) 1.04f else 1f,
        animationSpec = spring(
            dampingRatio = 0.65f,
            stiffness = 450f,
        ),
        label = "ringScale",
    )
    // The layer comes before the border, so the 2.5dp ring is scaled along with the content.
    return this
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .border(width = 2.5.dp, color = ringColor, shape = shape)
}

/** [focusRing] that follows this element's own focus. */
@Composable
fun Modifier.focusHighlight(shape: RoundedCornerShape = RoundedCornerShape(14.dp)): Modifier {
    // Kept per element; hasFocus makes a container ringed while any child has focus, and removing
    // the modifier drops the state.
    var focused by remember { mutableStateOf(false) }
    return onFocusChanged { focused = it.hasFocus }.focusRing(shape, focused)
}

package app.evterix.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.evterix.ui.theme.Surfaces
import dev.chrisbanes.haze.HazeInputScale
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeChild

/** The haze state the chrome blurs through; null when none is provided. */
val LocalChromeHaze: ProvidableCompositionLocal<HazeState?> = staticCompositionLocalOf { null }
private val GlassStyle = HazeStyle(
    backgroundColor = Surfaces.base,
    tint = HazeTint(Color.White.copy(alpha = 0.07f)),
    blurRadius = 26.dp,
    noiseFactor = 0.06f,
)

// Rim highlight: bright at the start, fading through the middle and rising again at the end.
internal val Rim = Brush.linearGradient(
    0.00f to Color.White.copy(alpha = 0.55f),
    0.35f to Color.White.copy(alpha = 0.10f),
    0.70f to Color.White.copy(alpha = 0.04f),
    1.00f to Color.White.copy(alpha = 0.22f),
)

/**
 * The glass material: clips to [shape], blurs the backdrop through [haze] when given,
 * lays a [tint] veil and a soft top sheen under the content, and draws a thin gradient
 * rim of width [rim] on the edge.
 */
fun Modifier.liquidGlass(
    shape: Shape,
    haze: HazeState? = null,
    tint: Color = Color.White.copy(alpha = 0.08f),
    rim: Dp = 1.dp,
): Modifier = this
    .clip(shape)
    .let { m -> if (haze != null) m.hazeChild(haze, GlassStyle) { inputScale = HazeInputScale.Fixed(0.33f) } else m }
    .drawWithContent {
        // The veil and sheen are drawn before the content so they sit under it. The earlier clip
        // keeps them inside the shape.
        drawRect(tint)                             // tint veil
        // The sheen fades out by 45% of the height, so only the upper part brightens.
        drawRect(
            Brush.verticalGradient(
                0f to Color.White.copy(alpha = 0.16f),
                0.45f to Color.Transparent,
            ),
        ) // soft top sheen
        drawContent()                              // content composites above the tint/sheen
    }
    .border(rim, Rim, shape)

/** Remembers a [LiquidIndicator] across recompositions. */
@Composable
fun rememberLiquidIndicator(): LiquidIndicator = remember {
    // There are no keys, so the same indicator lives as long as this call site stays in
    // composition.
    LiquidIndicator()
}

/** Moves the indicator to [l]..[r] whenever they change; while either is null it stays put. */
@Composable
fun LiquidIndicator.Follow(l: Float?, r: Float?) {
    // A change in l or r cancels any moveTo still running and starts one toward the new bounds.
    LaunchedEffect(l, r) {
        if (l != null && r != null) moveTo(l, r)
    }
}

/** Fade the top [top] dp to transparent. */
fun Modifier.fadeTop(top: Dp = 20.dp): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        // Drawn first so the DstIn mask below keeps only the content's alpha. The offscreen layer
        // limits that mask to this layer, so pixels behind it are not erased.
        drawContent()
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Transparent, 1f to Color.Black,
                startY = 0f, endY = top.toPx(),
            ),
            blendMode = BlendMode.DstIn,
        )
    }

/** Fade the top band below [topClear] over [top]dp and then fade the bottom [bottom] dp out. */
fun Modifier.fadeEdges(top: Dp = 16.dp, bottom: Dp = 28.dp, topClear: Dp = 0.dp): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        // Stops are fractions of the height. At density 2 on an 800px height with defaults: c = 0,
        // t = 32/800 = 0.04, b = 1 - 56/800 = 0.93.
        val c = topClear.toPx() / size.height
        val t = (topClear + top).toPx() / size.height
        val b = 1f - bottom.toPx() / size.height
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Transparent,
                c to Color.Transparent,
                t to Color.Black,
                b to Color.Black,
                1f to Color.Transparent,
            ),
            blendMode = BlendMode.DstIn,
        )
    }

/** Fade the left [start] and/or right [end] dp to transparent. */
fun Modifier.fadeHorizontal(start: Dp = 24.dp, end: Dp = 24.dp): Modifier {
    // With no fade on either side, no offscreen layer is created.
    if (start == 0.dp && end == 0.dp) return this
    return this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            // At density 2 on a 480px width, 24dp is 48px, so a = 0.1 and b = 0.9.
            val a = start.toPx() / size.width
            val b = 1f - end.toPx() / size.width
            // A zero-width edge keeps that side fully opaque instead of fading it.
            val stops = arrayOf(
                0f to if (start > 0.dp) Color.Transparent else Color.Black,
                a to Color.Black,
                b to Color.Black,
                1f to if (end > 0.dp) Color.Transparent else Color.Black,
            )
            drawRect(brush = Brush.horizontalGradient(*stops), blendMode = BlendMode.DstIn)
        }
}

/** Glass track filled with the accent up to [progress] (0..1). */
@Composable
fun GlassProgressBar(progress: Float, modifier: Modifier = Modifier) {
    val shown by animateFloatAsState(progress.coerceIn(0f, 1f), label = "progress")
    Box(modifier.fillMaxWidth().height(8.dp).liquidGlass(CircleShape, rim = 0.5.dp)) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(shown).background(MaterialTheme.colorScheme.primary, CircleShape))
    }
}

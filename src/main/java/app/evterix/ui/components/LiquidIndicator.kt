package app.evterix.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * A swooping "liquid" indicator: instead of snapping/morphing between two positions, the two horizontal edges each chase
 * a destination with a different spring — one snappy, one lazy — so when you move right the left edge glides while the
 * right edge leads (stretching the droplet), and it settles back together as it arrives. Moving left mirrors that.
 */
class LiquidIndicator {
    /**
     * NaN means never positioned: the first moveTo snaps, and drawDroplet draws nothing until
     * then.
     */
    internal val left = Animatable(Float.NaN)
    internal val right = Animatable(Float.NaN)

    suspend fun moveTo(l: Float, r: Float) {
        if (left.value.isNaN()) {
            left.snapTo(l)
            right.snapTo(r)
            return
        }
        val moveRight = l > left.value
        val snappy = spring<Float>(dampingRatio = 0.72f, stiffness = 1500f)
        val lazy = spring<Float>(dampingRatio = 0.80f, stiffness = 200f)
        // Returns only once both edges have finished animating.
        coroutineScope {
            // Moving right, the right edge leads on the stiff spring while the left trails,
            // stretching the droplet; moving left swaps roles.
            launch { left.animateTo(l, if (moveRight) lazy else snappy) }
            launch { right.animateTo(r, if (moveRight) snappy else lazy) }
        }
    }

    fun DrawScope.drawDroplet(height: Float, color: Color = Color.White.copy(alpha = 0.16f)) {
        val l = left.value
        val r = right.value
        // Skip drawing when the width is zero or negative.
        if (l.isNaN() || r <= l) return
        // Centered vertically: a 48 px canvas with height 32 gives top 8.
        val top = (size.height - height) / 2f
        val c = CornerRadius(height / 2f)
        drawRoundRect(color = color, topLeft = Offset(l, top), size = Size(r - l, height), cornerRadius = c)
        // The gloss covers only the top half.
        drawRoundRect(
            brush = Brush.verticalGradient(
                0f to Color.White.copy(alpha = 0.22f), 1f to Color.Transparent,
                startY = top, endY = top + height,
            ),
            topLeft = Offset(l, top), size = Size(r - l, height / 2f), cornerRadius = c,
        )
        drawRoundRect(
            brush = Rim, topLeft = Offset(l, top), size = Size(r - l, height),
            cornerRadius = c, style = Stroke(width = 1.dp.toPx()),
        )
    }
}

/*
 * Draws up to one cover per fan slot as an overlapping fan anchored to the right edge of the box.
 * The card size starts from the box height and shrinks if the fan would be wider than the box.
 * Each slot sets its cover's rotation, offset, scale and alpha through a graphics layer.
 */
package app.evterix.ui.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.evterix.ui.theme.Surfaces
import coil.compose.AsyncImage

@Composable
internal fun BoxWithConstraintsScope.CoverFanContent(
    urls: List<String>,
    slots: List<FanSlot>,
) {
    // URLs beyond the slot count are dropped, and slots without a URL stay empty.
    val shown = urls.take(slots.size)
    // Measure only the negative (leftward) extent the fan occupies, in cover widths.
    val fanLeftInCovers = shown.indices.maxOfOrNull { -slots[it].x } ?: 0f
    // For example, slots reaching x = -0.5 give 1.2 + 0.5 + 0.08 = 1.78 cover widths, while empty
    // input or no leftward slot gives 1.28.
    val fanWidthInCovers = 1.2f + fanLeftInCovers.coerceAtLeast(0f) + 0.08f

    val maxCardH = maxHeight * 0.92f
    // For example, a box 200 dp tall and 250 dp wide gives 184 × 0.72 ≈ 132.5 dp, which stays
    // because the cap is 250 / 1.78 ≈ 140.4 dp.
    val cardW = (maxCardH * 0.72f).coerceAtMost(maxWidth / fanWidthInCovers)
    // Height comes from the final width, so the 0.72 ratio still holds when the width cap applies.
    val cardH = cardW / 0.72f

    Box(
        Modifier
            .fillMaxSize()
            .padding(end = cardW * 0.20f),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Later slots are composed first, so earlier slots draw on top.
        shown.reversed().forEachIndexed { rIdx, url ->
            val origIdx = shown.size - 1 - rIdx
            val spec = slots[origIdx]
            // The layer lambda is rebuilt only when the slot spec or the card width changes.
            val layerBlock =
                remember<GraphicsLayerScope.() -> Unit>(spec, cardW) {
                    {
                        rotationZ = spec.rotation
                        // x is given in cover widths and converted to pixels here, while y is used
                        // as raw pixels.
                        translationX = cardW.toPx() * spec.x
                        translationY = spec.y
                        scaleX = spec.scale
                        scaleY = spec.scale
                        alpha = spec.alpha
                        // ModulateAlpha applies alpha to each draw call instead of rendering into
                        // an offscreen buffer.
                        compositingStrategy = CompositingStrategy.ModulateAlpha
                    }
                }
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier =
                    Modifier
                        .size(cardW, cardH)
                        .graphicsLayer(block = layerBlock)
                        .shadow(8.dp, RoundedCornerShape(10.dp))
                        .clip(RoundedCornerShape(10.dp))
                        .background(Surfaces.raised),
            )
        }
    }
}

/*
 * Shows a blurred, cropped preview of an image URL through Coil. The request is decoded at about
 * 160 px, then a transformation shrinks the bitmap to 64 px on its long side and box-blurs it in
 * software over a plain ARGB int array. The request is remembered per URL, so recomposition reuses
 * it and only a new URL starts a new load.
 */
package app.evterix.ui.components

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import coil.transform.Transformation
import kotlin.math.roundToInt

/** Requested source size. */
private const val SOURCE_PX = 160

/** Working resolution for the blurred thumbnail. */
private const val THUMB_PX = 64

/**
 * Loads [url] as a blurred thumbnail — a cheap blurry preview for a loading state; [alpha] lets the
 * caller dim it.
 */
@Composable
fun BlurredImage(
    url: String?,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
) {
    val context = LocalContext.current
    val request =
        remember(url) {
            ImageRequest
                .Builder(context)
                .data(url)
                .size(SOURCE_PX)
                .transformations(SoftBlur)
                .crossfade(false)
                .build()
        }
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
        alpha = alpha,
        filterQuality = FilterQuality.Medium,
    )
}

/** Shrinks the image to [THUMB_PX] on its long side and blurs it with two box-blur passes. */
private object SoftBlur : Transformation {
    private const val RADIUS = 3

    /**
     * Both constants are part of the cache key, so changing either one gives a new key and cached
     * results from the old settings are not reused.
     */
    override val cacheKey = "SoftBlur($THUMB_PX,$RADIUS)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // For example, a 160×90 input scales by 0.4 to 64×36, and coerceAtLeast keeps a very thin
        // image at least one pixel wide.
        val scale = THUMB_PX.toFloat() / maxOf(input.width, input.height)
        val w = (input.width * scale).roundToInt().coerceAtLeast(1)
        val h = (input.height * scale).roundToInt().coerceAtLeast(1)
        val px = IntArray(w * h)
        Bitmap.createScaledBitmap(input, w, h, true).getPixels(px, 0, w, 0, 0, w, h)
        // Each round blurs rows and then columns, and two rounds of box blur give a softer falloff
        // than one.
        repeat(2) {
            blurLines(px, lines = h, length = w, lineStep = w, step = 1)
            blurLines(px, lines = w, length = h, lineStep = 1, step = w)
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    /** Averages each ARGB channel over [RADIUS] pixels either side, along every line. */
    private fun blurLines(px: IntArray, lines: Int, length: Int, lineStep: Int, step: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            val base = l * lineStep
            // The line is copied first so every average reads this pass's input rather than values
            // it has already overwritten.
            for (i in 0 until length) line[i] = px[base + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                // The window shrinks at the edges: at i = 0 it spans 0..3, so n is 4, while
                // interior pixels average 7.
                val from = maxOf(0, i - RADIUS)
                val to = minOf(length - 1, i + RADIUS)
                for (j in from..to) {
                    val c = line[j]
                    // ushr keeps alpha unsigned, and the integer division below truncates each
                    // channel's average.
                    a += c ushr 24; r += c shr 16 and 0xFF; g += c shr 8 and 0xFF; b += c and 0xFF
                }
                val n = to - from + 1
                px[base + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }
}

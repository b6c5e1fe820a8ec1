package app.evterix.ui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints

/**
 * A title that adapts to its width. If the title does not fit on one line at the given
 * style, it is broken at a word boundary so that the first line fits on one line and the
 * rest fits in the remaining [maxLines]. If no such break exists, the font is stepped down
 * up to four times, and an ellipsis is the last resort.
 */
@Composable
fun TitleText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    maxLines: Int = 2,
    textAlign: TextAlign? = null,
) {
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier = modifier) {
        val maxWidth = constraints.maxWidth
        val (shown, effective) = remember(text, style, maxWidth) {
            // An unbounded width means the text can never wrap, so it is shown unchanged.
            if (maxWidth == Int.MAX_VALUE || measurer.oneLine(maxWidth, text, style)) {
                return@remember text to style
            }
            // Prefer the last word boundary where the head fits on one line
            // and the tail fits in the remaining lines.
            if (maxLines >= 2) {
                // Reversed so the latest space is tried first, which keeps the longest head that
                // still fits on the first line.
                val breaks = text.indices.filter { text[it] == ' ' }.asReversed()
                for (i in breaks) {
                    val head = text.substring(0, i).trimEnd()
                    val tail = text.substring(i + 1).trimStart()
                    if (head.isNotEmpty() &&
                        measurer.oneLine(maxWidth, head, style) &&
                        measurer.fits(maxWidth, tail, style, maxLines - 1)
                    ) {
                        return@remember "$head\n$tail" to style
                    }
                }
            }
            var fit = style
            repeat(4) {
                if (measurer.fits(maxWidth, text, fit, maxLines)) return@remember text to fit
                // Each step scales by 0.93, so 20sp becomes 18.6, then 17.3, 16.1 and 15.0. The
                // last size is returned without being measured, and Text ellipsizes any overflow.
                fit = fit.copy(fontSize = fit.fontSize * 0.93f)
            }
            text to fit
        }
        Text(
            text = shown,
            style = effective,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            textAlign = textAlign,
            color = LocalContentColor.current,
        )
    }
}

private fun TextMeasurer.fits(width: Int, text: String, style: TextStyle, maxLines: Int) =
    measure(text, style, constraints = Constraints(maxWidth = width)).let {
        // No maxLines is passed to measure, so the line limit is checked here.
        it.lineCount <= maxLines && !it.hasVisualOverflow
    }

private fun TextMeasurer.oneLine(width: Int, text: String, style: TextStyle) =
    measure(text, style, softWrap = false).size.width <= width

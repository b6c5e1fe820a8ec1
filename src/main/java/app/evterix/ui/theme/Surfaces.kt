/*
 * Holds fixed Compose colors, written as ARGB longs, shared through a single object.
 */
package app.evterix.ui.theme

import androidx.compose.ui.graphics.Color

object Surfaces {
    val base = Color(0xFF0B0C10)
    val raised = Color(0xFF16181F)
    /**
     * The leading byte is alpha, so these colors blend with whatever is drawn beneath.
     */
    val chip = Color(0x1FFFFFFF)
    val chipStrong = Color(0x33FFFFFF)
    val line = Color(0x14FFFFFF)
    val textDim = Color(0xB3FFFFFF)
    val textFaint = Color(0x73FFFFFF)
}

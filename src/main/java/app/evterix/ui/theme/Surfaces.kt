package app.evterix.ui.theme

import androidx.compose.ui.graphics.Color

object Surfaces {
    val Base = Color(0xFF0B0C10)
    val Raised = Color(0xFF16181F)
    /**
     * ARGB: top byte is alpha, so 0x1F is 31/255, about 12% white.
     */
    val Chip = Color(0x1FFFFFFF)
    val ChipStrong = Color(0x33FFFFFF)
    val Line = Color(0x14FFFFFF)
    val TextDim = Color(0xB3FFFFFF)
    val TextFaint = Color(0x73FFFFFF)
}

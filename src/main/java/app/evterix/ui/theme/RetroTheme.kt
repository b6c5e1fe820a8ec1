/*
 * Sets the app's dark Material 3 colour scheme. Primary comes from the accent list by index, and
 * the other colours are fixed, with background and surface taken from Surfaces and the dim text
 * used as onSurfaceVariant.
 */
package app.evterix.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Accent choices; Settings.accentIndex stores the position in this list. */
val accents: List<Color> = listOf(
    Color(0xFF7C8CFF),
    Color(0xFF9B6BFF),
    Color(0xFF2EC4E6),
    Color(0xFF34C98A),
    Color(0xFFFF9F43),
    Color(0xFFFF6B8B),
)

/** The app's dark Material 3 theme, its primary colour taken from [accents]. */
@Composable
fun RetroTheme(accentIndex: Int, content: @Composable () -> Unit) {
    // accentIndex must lie in 0 until 6; any other value makes the list lookup throw.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = accents[accentIndex],
            onPrimary = Color.White,
            secondary = Color(0xFF5EE6A8),
            tertiary = Color(0xFFFFC857),
            error = Color(0xFFFF6B6B),
            background = Surfaces.base,
            onBackground = Color.White,
            surface = Surfaces.raised,
            onSurface = Color.White,
            onSurfaceVariant = Surfaces.textDim,
        ),
        content = content,
    )
}

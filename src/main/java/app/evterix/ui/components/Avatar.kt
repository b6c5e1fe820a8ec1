/*
 * Draws a circular avatar of a given size. It looks the stored avatar string up in the builtin
 * pack. On a match it shows that vector image on the entry's own background color; otherwise it
 * shows the name's first character in bold white on the theme's primary color. A selected avatar
 * also gets a white ring.
 */
package app.evterix.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders a user avatar. Builtin pack: `avatarUrl = "builtin:<key>"` draws that bundled avatar on its
 * token color. Anything else falls back to the name's initial on the primary color.
 */
@Composable
fun Avatar(
    avatarUrl: String?,
    name: String,
    size: Dp,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    // A null string, or one matching no pack key, gives null here, which selects the initial
    // fallback below.
    val def = Avatars.find(avatarUrl)
    val background = def?.background ?: MaterialTheme.colorScheme.primary
    val shape = CircleShape
    // The clip comes before the background so the fill is circular, and the border, added only
    // when selected, is drawn inside that same circle.
    Box(
        modifier =
            modifier
                .size(size)
                .clip(shape)
                .background(background)
                .then(if (selected) Modifier.border(3.dp, Color.White, shape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (def != null) {
            // The padding is 16% of size on each side, so a 48.dp avatar leaves a 7.68.dp margin
            // around the image.
            Image(
                painter = painterResource(def.res),
                contentDescription = def.name,
                modifier = Modifier.fillMaxSize().padding(size * 0.16f),
            )
        } else {
            // This takes the first UTF-16 char, and an empty name shows "?". The font scales with
            // size, so 48.dp gives about 20.2.sp.
            val initial = name.take(1).ifEmpty { "?" }
            Text(
                initial,
                color = Color.White,
                fontSize = (size.value * 0.42f).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

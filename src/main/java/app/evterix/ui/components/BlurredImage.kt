package app.evterix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.request.ImageRequest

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
    url: String,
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

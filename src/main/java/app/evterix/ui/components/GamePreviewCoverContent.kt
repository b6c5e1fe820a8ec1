/*
 * Adapts an animated-content callback to draw cover art for one captured title, using each
 * animation target's URL.
 */
package app.evterix.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GamePreviewCoverContent(private val title: String) {

  // Only the URL half of the animated target is shown.
  @Composable
  operator fun invoke(contentScope: AnimatedContentScope, target: Pair<Any?, String>) {
    val url  = target.second
    // The 4dp inset inside the filled area keeps every transition frame the same size.
    CoverArt(url, title, Modifier.fillMaxSize().padding(4.dp))
  }
}

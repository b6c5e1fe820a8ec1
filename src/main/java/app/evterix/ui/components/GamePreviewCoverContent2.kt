/*
 * Same cover callback as GamePreviewCoverContent: the title is fixed at construction, and each
 * animated target supplies the image URL.
 */
package app.evterix.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class GamePreviewCoverContent2(private val title: String) {

  // Only the URL half of the animated target is shown.
  @Composable
  operator fun invoke(contentScope: AnimatedContentScope, target: Pair<Any?, String>) {
    val url  = target.second
    // Each target's first element is dropped, so targets differing only there show identical art.
    CoverArt(url, title, Modifier.fillMaxSize().padding(4.dp))
  }
}

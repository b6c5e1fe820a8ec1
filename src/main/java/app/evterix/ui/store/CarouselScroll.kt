/*
 * Animates the pager to the given page index and suspends until the scroll finishes.
 */
package app.evterix.ui.store

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollCarouselToPage(pager: PagerState, index: Int) {
    pager.animateScrollToPage(index)
}

/*
 * Checks canLoadMore case by case: no total counts as more, items short of the total allow more,
 * and loading or a reached total stops it.
 */
package app.evterix.ui.store

import app.evterix.data.remote.RomDto
import org.junit.Assert.assertEquals
import org.junit.Test

class RomListStateTest {
    /**
     * Two minimal RomDto rows, ids 0 and 1, enough to compare against totals of 2 and 3.
     */
    private val two = List(2) { RomDto(it, 1, "nes", "nes", null, "g$it", "g$it.nes", "g$it", "nes", 1, null, null) }

    @Test
    fun moreCanLoadOnlyWhileIdleAndShortOfTheTotal() {
        val cases = listOf(
            RomListState() to true,
            RomListState(items = two, total = null) to true,
            RomListState(items = two, total = 3) to true,
            RomListState(items = two, total = 2) to false,
            RomListState(items = two, total = 3, loading = true) to false,
        )
        assertEquals(cases.map { it.second }, cases.map { it.first.canLoadMore })
    }
}

/*
 * Checks the catalogue view models against the servers that Stands starts. The first test loads
 * the platform list, the covers for two platforms, a random game and its detail; the second pages,
 * searches and sorts one platform's ROM list and checks RomListState after each step; the third
 * installs a game and watches the detail's save support change with the chosen emulator. Each step
 * polls with eventually, since answers arrive on network threads.
 */
package app.evterix.ui.store

import android.content.ComponentName
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import app.evterix.MainActivity
import app.evterix.Stands
import app.evterix.Wired
import app.evterix.data.evterix.Evterix
import app.evterix.data.evterix.GameSort
import app.evterix.data.remote.RomDto
import app.evterix.eventually
import app.evterix.launcher.SaveSupport
import app.evterix.signIn
import app.evterix.sync.UnsupportedSaves
import app.evterix.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** The device's shared storage, which Robolectric leaves out (RomStorage asks for it). */
    @Before fun storage() {
        ShadowEnvironment.addExternalDir("emulated/0")
    }

    @Test
    fun platformsWithGamesInSortOrderCoversAndRandomGameDetail() {
        val vm = ViewModelProvider(rule.activity)[PlatformsViewModel::class.java]
        // eventually keeps polling until the list is Ready, skipping the loading state.
        val platforms = eventually { (vm.platforms.value as? Loadable.Ready)?.value }
        // Only platforms with games, in the order the app sorts them.
        assertEquals(listOf("nes", "snes", "gba", "psx"), platforms.map { it.slug })
        assertEquals(listOf(2, 125, 1, 2), platforms.map { it.romCount })

        // Destructuring skips the first platform, taking snes and gba.
        val (_, snes, gba) = platforms
        vm.loadCovers(snes)
        vm.loadCovers(gba)
        // Five distinct cover URLs come back for snes.
        assertEquals(5, eventually { vm.covers.value[snes.id]?.takeIf { it.isNotEmpty() } }.toSet().size)
        // gba holds one game, id 3, so its single cover is that game's large cover.
        assertEquals(listOf(Evterix.coverUrl(3, large = true)), eventually { vm.covers.value[gba.id]?.takeIf { it.isNotEmpty() } })

        var opened: Int? = null
        // The callback receives the id of the game picked at random.
        vm.random(snes) { opened = it }
        val id = eventually { opened }
        // 100..224 holds 125 ids, as many as snes has games, so the pick came from that platform.
        assertTrue(id in 100..224)
        // The viewModel helper keys each instance by class and arguments, so every romId gets its
        // own view model.
        val detail = rule.activity.viewModel<RomDetailViewModel>("romId" to id)
        val rom = eventually { (detail.rom.value as? Loadable.Ready)?.value }
        assertEquals(id to "Super Nintendo", rom.id to rom.platformName)
        assertEquals(Evterix.coverUrl(id, large = true), rom.coverUrl)
    }

    @Test
    fun romListPagesSearchesAndSorts() {
        val vm = rule.activity.viewModel<RomsViewModel>("platformId" to 2, "title" to "SNES")
        fun settled(ok: (RomListState) -> Boolean) = eventually { vm.state.value.takeIf { !it.loading && ok(it) } }

        // Pages of 60: the first load gives 60 of 125, the next 120, and the third only the last
        // 5.
        assertEquals(125, settled { it.items.isNotEmpty() }.let { assertEquals(60, it.items.size); it.total })
        vm.loadMore()
        settled { it.items.size == 120 }
        vm.loadMore()
        var s = settled { it.items.size == 125 }
        // With 125 items of a total of 125, canLoadMore is false.
        assertFalse(s.canLoadMore)
        // 125 distinct ids: no page repeated an item.
        assertEquals(125, s.items.map { it.id }.toSet().size)

        // Mixed case still matches: all 10 hits contain dragon in the file name, ignoring case.
        vm.onQuery("dRaGoN")
        s = settled { it.total == 10 && it.items.size == 10 }
        assertTrue(s.items.all { it.fsName.contains("dragon", ignoreCase = true) })
        vm.onQuery("巨龙")
        s = settled { it.total == 8 && it.items.size == 8 }
        // A query in Chinese matches on the title instead.
        assertTrue(s.items.all { "巨龙" in it.title })
        vm.onQuery("")
        // Clearing the query brings back the full list's first page, kept as the name-order
        // baseline.
        val byName = settled { it.total == 125 && it.items.size == 60 }.items.map { it.id }

        val keys = listOf<Pair<GameSort, (RomDto) -> Double?>>(
            GameSort.Rating to { it.stats?.ratingAvg?.toDouble() },
            GameSort.Downloads to { it.stats?.downloads?.toDouble() },
            GameSort.Plays to { it.stats?.plays?.toDouble() },
        )
        for ((sort, key) in keys) {
            // Each call moves the sort on one step: Name, Rating, Downloads, Plays, then Name
            // again.
            vm.cycleSort()
            s = settled { it.sort == sort && it.items.size == 60 }
            val values = s.items.map(key)
            // Descending, with games lacking stats last.
            assertEquals(sort.name, values.sortedWith(nullsLast(reverseOrder())), values)
            // Differs from name order, so the new sort reached the server.
            assertNotEquals(byName, s.items.map { it.id })
        }
        vm.cycleSort()
        assertEquals(byName, settled { it.sort == GameSort.Name && it.items.size == 60 }.items.map { it.id })
    }

    @Test
    fun detailSaysHowTheCurrentEmulatorKeepsSaves() {
        rule.activity.signIn("save-line@example.com")
        // Registers both emulators' activities, so the detail offers both as options.
        mapOf("com.retroarch" to "com.retroarch.browser.retroactivity.RetroActivityFuture", "org.ppsspp.ppsspp" to "org.ppsspp.ppsspp.PpssppActivity")
            .forEach { (pkg, cls) -> shadowOf(rule.activity.packageManager).addActivityIfNotPresent(ComponentName(pkg, cls)) }
        // Writes the game's file and its Library row, as a finished download would.
        Wired().install(102, "psp", "Quest.iso")
        val detail = rule.activity.viewModel<RomDetailViewModel>("romId" to 102)
        // The default pick lands after the options; a choice made before it would be overwritten.
        val options = eventually { detail.options.value.associateBy { it.player.name }.takeIf { detail.current.value != null } }

        // The RetroArch core keeps saves the app can sync.
        detail.choose(options.getValue("RetroArch - PPSSPP"))
        eventually { detail.saveSupport.value.takeIf { it == SaveSupport.Synced } }
        // Standalone PPSSPP files saves under the game's disc id, which this game has none of.
        detail.choose(options.getValue("PPSSPP"))
        eventually { detail.saveSupport.value.takeIf { it == SaveSupport.Unsupported(UnsupportedSaves.MissingGameId) } }
    }

    companion object {
        /**
         * Reading Stands.gateway initializes all of Stands, starting every server this class uses.
         */
        @JvmStatic @BeforeClass fun stands() {
            Stands.gateway
        }
    }
}

/*
 * Exercises LibraryRepository against the server behind AppModule.supabaseApi. It checks how
 * free-text search is cleaned into a term, and how paging reports a total even when the page is
 * empty. It also checks how a single game is fetched or reported missing.
 */
package app.evterix.data.repo

import androidx.test.core.app.ApplicationProvider
import app.evterix.RetroApp
import app.evterix.Stands
import app.evterix.data.auth.SessionStore
import app.evterix.data.evterix.GameSort
import app.evterix.di.AppModule
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<RetroApp>()
    private val json = AppModule.json()
    private val repo = LibraryRepository(
        AppModule.supabaseApi(app.okHttpClient, json), SessionStore(app, json), AppModule.installedRomDao(AppModule.database(app)),
    )

    @Test
    fun contentRangeTotalAndSearchTerm() = runBlocking {
        // Commas, parentheses, asterisks, quotes, backslashes and percent signs are turned into
        // separators, runs of them collapse to one space, and the result is trimmed; punctuation
        // alone leaves nothing and gives null.
        assertEquals("a b c", LibraryRepository.searchTerm(" a,(b)*\"c\\% "))
        assertNull(LibraryRepository.searchTerm(" ,()* "))

        // Ten games match, so offset 8 with limit 5 yields only the last 2 items.
        val page = repo.roms(2, " (dRaGoN), ", offset = 8, limit = 5, sort = GameSort.Plays)
        assertEquals(10 to 2, page.total to page.items.size)
        // An offset past the end still returns the total of 125, with an empty page.
        val beyond = repo.roms(2, null, offset = 200)
        assertEquals(125 to 0, beyond.total to beyond.items.size)
        // A punctuation-only search gives a null term, so no filter applies and, with no platform
        // either, the total is all 130 games.
        assertEquals(130, repo.roms(null, " *,() ", offset = 0, limit = 1).total)

        assertEquals("Pixel Knight (USA).nes", repo.rom(1).fsName)
        assertEquals("Game not found", assertThrows(IOException::class.java) { runBlocking { repo.rom(999) } }.message)
    }

    companion object {
        /**
         * Reading Stands.supabase once runs its initialisation before any test in the class.
         */
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
        }
    }
}

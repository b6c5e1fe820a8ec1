/*
 * Follows a signed-in user rating game 3 from RomDetailViewModel. A first rating is refused until
 * play time is reported; the test then sends a play_end usage event with its own SessionStore and
 * UsageEvents, waits until the server has it, and checks that rating, changing and deleting each
 * show in the ratings and stats the view model reloads.
 */
package app.evterix.ui.store

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import app.evterix.MainActivity
import app.evterix.RetroApp
import app.evterix.Stands
import app.evterix.data.auth.SessionStore
import app.evterix.data.evterix.UsageEvents
import app.evterix.di.AppModule
import app.evterix.eventually
import app.evterix.signIn
import app.evterix.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class RatingTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun storage() {
        ShadowEnvironment.addExternalDir("emulated/0")
    }

    @Test
    fun rateOnlyAfterPlayTimeThenChangeAndRemove() {
        rule.activity.signIn("rating-job@example.com")
        // The server's id for this user, used to find its event and its review.
        val uid = Stands.supabase.userId("rating-job@example.com")
        val vm = rule.activity.viewModel<RomDetailViewModel>("romId" to 3)
        // Snapshot before rating: mine is null and its stats are the baseline for the counts
        // below.
        val before = eventually { vm.ratings.value }
        assertNull(before.mine)

        vm.submitRating(3.5, "节奏很好")
        // Refused: no play time has been reported yet.
        assertEquals("再玩 10 分钟就能评分", eventually { vm.rating.value.error })

        // Play time reaches the stand-in as the app reports it: a play_end usage event.
        val app = ApplicationProvider.getApplicationContext<RetroApp>()
        val json = AppModule.json()
        // A second SessionStore over the same storage loads the session signIn saved; eventually
        // waits until it has.
        val sessions = SessionStore(app, json)
        eventually { sessions.current }
        UsageEvents(AppModule.supabaseApi(app.okHttpClient, json), sessions).playEnd(3, "session-1", 640)
        // Waits until the server holds the event, so the next submission is judged with the play
        // time counted.
        eventually { Stands.supabase.events().find { it["user_id"] == uid && it["name"] == "play_end" } }

        // Spaces around the review are trimmed, as the assert on the stored review shows.
        vm.submitRating(3.5, " 节奏很好 ")
        var r = eventually { vm.ratings.value?.takeIf { it.mine != null } }
        assertEquals(3.5, r.mine!!.score, 0.0)
        // A first rating adds one to the count.
        assertEquals(before.stats.ratingCount + 1, r.stats.ratingCount)
        assertEquals(listOf("rating-job" to "节奏很好"), r.reviews.filter { it.userId == uid }.map { it.profiles?.displayName to it.review })
        assertNull(vm.rating.value.error)

        // Changing the score keeps the count; a blank review removes this user's review.
        vm.submitRating(4.0, "  ")
        r = eventually { vm.ratings.value?.takeIf { it.mine?.score == 4.0 } }
        assertEquals(before.stats.ratingCount + 1, r.stats.ratingCount)
        assertTrue(r.reviews.none { it.userId == uid })

        vm.deleteRating()
        r = eventually { vm.ratings.value?.takeIf { it.mine == null } }
        // Deleting brings both count and average back to their values before rating.
        assertEquals(before.stats.ratingCount to before.stats.ratingAvg, r.stats.ratingCount to r.stats.ratingAvg)
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
        }
    }
}

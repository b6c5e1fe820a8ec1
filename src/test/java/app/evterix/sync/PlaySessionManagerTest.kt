/*
 * Follows a play session from start to finish. Starting it launches a foreground service and
 * reports play_start, then the saved start time is moved three minutes back. Finishing stops the
 * service, adds the time to the installed row, reports play_end, uploads the save and posts a
 * result message. A session ended straight away records nothing.
 */
package app.evterix.sync

import app.evterix.Stands
import app.evterix.Wired
import app.evterix.Wired.Companion.ext
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaySessionManagerTest {
    private val w = Wired()

    /**
     * Polls the recorded events every 50 ms for up to ten seconds for one with this name and
     * session id, and throws an AssertionError naming both if none arrives.
     */
    private fun event(name: String, session: String): Map<String, Any?> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            Stands.supabase.events().find { it["name"] == name && (it["props"] as Map<*, *>)["session_id"] == session }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no $name for $session")
    }

    @Test
    fun finishRecordsPlayTimeAndUploadsTheSaveButDropsShortSessions() = runBlocking {
        w.signIn("play@example.com")
        val rom = w.install(201, "snes", "Play.sfc")
        w.plays.start(rom, "com.retroarch", "snes9x")
        // The service that plays.start asked for is built from its started intent, so the test can
        // drive its lifecycle.
        val service = Robolectric.buildService(PlaySessionService::class.java, shadowOf(w.app).nextStartedService)
        // startCommand must post a foreground notification.
        assertNotNull(shadowOf(service.create().startCommand(0, 1).get()).lastForegroundNotification)
        val session = w.plays.active()!!
        event("play_start", session.sessionId)

        // Three minutes of play, in which the emulator writes a save.
        w.settings.putString("active_play_session", w.json.encodeToString(session.copy(startedAt = System.currentTimeMillis() - 180_000)))
        // The save is written in the emulator's save folder for this core, so finishing uploads
        // it.
        ext("RetroArch/saves/Snes9x/Play.srm", "save")
        w.plays.finishIfActive()
        service.destroy()
        // Finishing the session stops the service.
        assertEquals(PlaySessionService::class.java.name, shadowOf(w.app).nextStoppedService.component!!.className)
        assertEquals(180L, w.dao.get(rom.serverUrl, rom.romId)!!.playSeconds)
        assertEquals(180L, (event("play_end", session.sessionId)["props"] as Map<*, *>)["duration_s"])
        assertEquals("Game 201：本次游玩 3 分钟，存档已上传", w.plays.lastResult.value)
        // The uploaded size equals the 4 bytes written.
        assertEquals("save".length.toLong(), Stands.saves.saves().single { it["rom_id"] == 201L }["file_size_bytes"])
        // The last saves session carries exactly one play session.
        assertEquals(1, (Stands.saves.sessions().last()["play_sessions"] as List<*>).size)

        w.plays.consumeResult()
        // A session ended at once is dropped: it leaves no active session and no result, and
        // playSeconds stays at 180.
        w.plays.start(rom, null, null)
        w.plays.finishIfActive()
        assertNull(w.plays.active())
        assertNull(w.plays.lastResult.value)
        assertEquals(180L, w.dao.get(rom.serverUrl, rom.romId)!!.playSeconds)
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.saves
        }
    }
}

/*
 * Walks save sync for one game through its cases. A save and a state are uploaded once, and a
 * repeat sync has nothing to do. A second device id with the local files gone downloads both. An
 * older local change is backed up and replaced, and a write that cannot happen is counted as
 * failed. With sync turned off, nothing happens.
 */
package app.evterix.sync

import app.evterix.Stands
import app.evterix.Wired
import app.evterix.Wired.Companion.ext
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveSyncManagerTest {
    private val w = Wired()

    @Test
    fun savesGoUpAndComeDownOnAnotherDeviceKeepingBothOnConflict(): Unit = runBlocking {
        w.signIn("saves@example.com")
        val rom = w.install(301, "snes", "Saved.sfc")
        // resolveSaves gives the emulator's save and state folders for this core and game, and the
        // same target is reused for every sync.
        val target = PlaySessionManager.resolveSaves(w.app, "com.retroarch", "snes9x", rom, null).target
        val save = ext("RetroArch/saves/Snes9x/Saved.srm", "first")
        val state = ext("RetroArch/states/Snes9x/Saved.state", "state")
        assertEquals(SyncReport(uploaded = 1, statesUploaded = 1), w.saveSync.sync(rom, target))
        // Nothing has changed since the last sync, so the report is empty.
        assertEquals(SyncReport(), w.saveSync.sync(rom, target))

        // Another device with a fresh data folder gets both before launch.
        w.store.save(w.store.current!!.copy(deviceId = "second-device"))
        save.delete()
        state.delete()
        assertEquals(SyncReport(downloaded = 1, statesDownloaded = 1), w.saveSync.sync(rom, target, beforeLaunch = true))
        assertEquals("first" to "state", save.readText() to state.readText())

        // Changed here but older than the server's copy: the local one is backed up, the server's installed.
        save.writeText("local")
        // Dating the file an hour back makes it older than the server's copy, so the server wins
        // and the local text goes to Evterix/backups.
        save.setLastModified(System.currentTimeMillis() - 3_600_000)
        assertEquals(SyncReport(downloaded = 1), w.saveSync.sync(rom, target, beforeLaunch = true))
        assertEquals("first", save.readText())
        assertEquals("local", ext("Evterix/backups").walk().single { it.isFile }.readText())

        // A download that cannot be written is counted as failed.
        ext("RetroArch/saves").deleteRecursively()
        // A plain file where the saves folder should be makes writing the download fail.
        ext("RetroArch/saves", "not a folder")
        assertEquals(SyncReport(failed = 1), w.saveSync.sync(rom, target, beforeLaunch = true))

        val sessions = Stands.saves.sessions().size
        w.settings.setSaveSync(false)
        // The setting changes asynchronously, so the test spins until the flag reads false.
        while (w.settings.settings.value.saveSyncEnabled) Thread.sleep(20)
        assertEquals(SyncReport(), w.saveSync.sync(rom, target))
        // With sync off, no new session reaches the server.
        assertEquals(sessions, Stands.saves.sessions().size)
        w.settings.setSaveSync(true)
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.saves
        }
    }
}

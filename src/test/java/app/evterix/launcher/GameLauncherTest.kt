/*
 * Checks GameLauncher through a Wired set-up. An emulator counts as installed once its activity is
 * added to the shadow package manager, and games are installed as rows. Each launch result is
 * compared, and the started intent is read back from the shadow application. The tests cover the
 * profile's intent, a content URI for one emulator, and the results for no profile, no emulator
 * and missing tags. They also cover firmware being installed before launch.
 */
package app.evterix.launcher

import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import app.evterix.Stands
import app.evterix.Wired
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameLauncherTest {
    private val w = Wired()
    /**
     * Each read takes the next started activity off the shadow's queue, so every read consumes one
     * start.
     */
    private val started get() = shadowOf(w.app).nextStartedActivity

    /**
     * addActivityIfNotPresent makes the package manager resolve this component, which is how the
     * launcher sees the emulator as installed.
     */
    private fun installEmulator(pkg: String, cls: String) =
        shadowOf(w.app.packageManager).addActivityIfNotPresent(ComponentName(pkg, cls))

    @Test
    fun playStartsTheChosenEmulatorWithTheProfilesIntent() = runBlocking {
        installEmulator("com.retroarch", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        installEmulator("org.ppsspp.ppsspp", "org.ppsspp.ppsspp.PpssppActivity")
        // The player comes from the platform's profile, and its intent carries the ROM path and a
        // core library path as extras.
        val snes = w.install(101, "sfam", "Hero.sfc")
        val retroArch = w.launcher.launch(snes) as LaunchResult.Launched
        assertEquals("RetroArch - Snes9x", retroArch.player.name)
        val intent = started
        assertEquals(snes.launchPath, intent.getStringExtra("ROM"))
        assertEquals("/data/data/com.retroarch/cores/snes9x_libretro_android.so", intent.getStringExtra("LIBRETRO"))
        // A second read also finds a started activity with the same intent, so this launch starts
        // it twice.
        assertEquals(intent.toUri(0), started.toUri(0))
        // A successful launch stamps lastPlayedAt on the installed row.
        assertNotNull(w.dao.get(snes.serverUrl, snes.romId)!!.lastPlayedAt)

        w.launcher.launch(w.install(102, "psp", "Quest.iso")) as LaunchResult.Launched
        val ppsspp = started
        assertEquals(ComponentName("org.ppsspp.ppsspp", "org.ppsspp.ppsspp.PpssppActivity"), ppsspp.component)
        assertEquals(Intent.ACTION_VIEW, ppsspp.action)
        // This player gets the ROM as a content URI under the app's file authority, with its path
        // taken from external storage.
        assertEquals("content://app.evterix.files/ext/Evterix/ROMs/psp/Quest.iso", ppsspp.dataString)
    }

    @Test
    fun missingProfileEmulatorOrTagGiveTheirResults() = runBlocking {
        val rom = w.install(103, "snes", "Tagged.sfc")
        // Profiles are looked up by platform slug, so an unknown slug gives NoProfile carrying
        // that slug.
        assertEquals(LaunchResult.NoProfile("vectrex"), w.launcher.launch(rom.copy(platformSlug = "vectrex")))
        // No emulator is installed in this test, so NoEmulator lists the profile's player names in
        // order.
        assertEquals(LaunchResult.NoEmulator(listOf("RetroArch - Snes9x", "RetroArch - bsnes")), w.launcher.launch(rom))

        val player = PlatformProfile.Player("Tagged", "tagged", amStartArguments = "-n com.tagged.emu/.Main -e ID {tags.titleId}")
        installEmulator("com.tagged.emu", "com.tagged.emu.Main")
        // The template needs {tags.titleId}; with no tag saved, the result names the player and
        // the tag without its tags. prefix.
        assertEquals(LaunchResult.MissingTags(player, listOf("titleId")), w.launcher.launch(rom, player))
        // The saved tag fills the template on the next launch, which then reaches the ID extra.
        w.launcher.saveTags(rom, mapOf("titleId" to "SNS-T1"))
        assertEquals(LaunchResult.Launched(player), w.launcher.launch(rom, player))
        assertEquals("SNS-T1", started.getStringExtra("ID"))
    }

    @Test
    fun launchInstallsThePlatformsMissingBiosFirst() = runBlocking {
        w.signIn("bios-launch@example.com")
        installEmulator("com.retroarch", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        // platformId 4 is a platform with firmware, which is written into the emulator's system
        // folder before the launch.
        val psx = w.install(104, "psx", "Disc.cue").copy(platformId = 4)
        assertTrue(w.launcher.launch(psx) is LaunchResult.Launched)
        // The emulator's system folder is found from external storage and the emulator's package
        // name.
        val system = RetroArch.Paths.detect(Environment.getExternalStorageDirectory(), "com.retroarch").system
        assertEquals(setOf("scph5500.bin", "scph5501.bin", "scph5502.bin"), system.list()?.toSet())
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            // Reading Stands.saves once runs its initialisation before the class's tests.
            Stands.saves
        }
    }
}

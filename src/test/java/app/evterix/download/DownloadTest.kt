/*
 * Drives downloads end to end. A RomDetailViewModel queues work on WorkManager's test instance,
 * and the test driver marks the work's constraints met so it runs on a synchronous executor. The
 * worker writes the game under Evterix/ROMs on shadowed external storage and records an installed
 * row. The tests cover leftover .part files in the .staging folder, single files and multi-file
 * sets, and uninstall. They also cover failures that DownloadsViewModel can retry or cancel, a
 * damaged zip, and unzip refusing entries outside its target. Reports sent to Stands.gateway are
 * read back to check each outcome.
 */
package app.evterix.download

import android.Manifest
import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.evterix.MainActivity
import app.evterix.R
import app.evterix.RetroApp
import app.evterix.Stands
import app.evterix.await
import app.evterix.eventually
import app.evterix.signIn
import app.evterix.ui.downloads.DownloadsViewModel
import app.evterix.ui.library.LibraryViewModel
import app.evterix.ui.store.Loadable
import app.evterix.ui.store.RomDetailViewModel
import app.evterix.viewModel
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * This rule is not registered on its own; chain wraps it so that setup runs before the
     * activity launches.
     */
    private val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<RetroApp>()
    /**
     * Installed games sit here in one folder per platform slug, such as nes/ or psx/.
     */
    private val roms get() = File(Environment.getExternalStorageDirectory(), "Evterix/ROMs")

    /** WorkManager's test instance and storage access are set up before the activity (a kept session builds the shell at once). */
    @get:Rule val chain: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // The worker factory lets the app's workers be created with their dependencies,
                // and the synchronous executor runs enqueued work on the calling thread.
                WorkManagerTestInitHelper.initializeTestWorkManager(
                    app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
                )
                // The emulated external folder and the all-files access grant let the worker write
                // outside the app's own storage.
                ShadowEnvironment.addExternalDir("emulated/0")
                shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                // The inner rule, which launches the activity, runs only after this setup.
                base.evaluate()
            }
        }
    }.around(rule)

    /** Opens the game's detail, taps download and lets WorkManager's test driver run the work. */
    private fun download(romId: Int): RomDetailViewModel {
        // The romId is passed as an argument to the view model, the same way navigation would pass
        // it.
        val vm = rule.activity.viewModel<RomDetailViewModel>("romId" to romId)
        // Waiting for Ready makes sure the game's details are loaded before download is called.
        await(vm.rom) { it is Loadable.Ready }
        vm.download()
        val wm = WorkManager.getInstance(app)
        // Work is tagged rom:<id>, and single takes the one unfinished request, so finished runs
        // of the same game are ignored while a second live one would fail the test.
        val work = wm.getWorkInfosByTag("rom:$romId").get().single { !it.state.isFinished }
        // The queued work runs only once the test driver reports its constraints met, and the
        // synchronous executor then runs it at once.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        return vm
    }

    @Test fun downloadsSingleAndMultiFileGamesIntoTheLibraryAndUninstalls() {
        rule.activity.signIn("download@example.com")
        val library = rule.activity.viewModel<LibraryViewModel>()
        // This is the content that game 1 must end up with, compared byte for byte below.
        val seed = File("stubs/seed/roms/Pixel Knight (USA).nes").readBytes()
        // A part left by an earlier run is resumed with a Range request.
        File(roms.parentFile, ".staging/1.part").apply { parentFile.mkdirs() }.writeBytes(seed.copyOf(200))
        val knight = download(1)
        // installed turns non-null once the row is written; its launchPath must be the final file
        // in the nes folder.
        val row = await(knight.installed) { it != null }!!
        val nes = File(roms, "nes/Pixel Knight (USA).nes")
        assertEquals(nes.absolutePath, row.launchPath)
        assertTrue(nes.readBytes().contentEquals(seed))
        // The gateway hears of it just after the row is written.
        assertEquals(512, eventually { Stands.gateway.downloads().last().takeIf { it["status"] == "complete" } }["bytes"].let { (it as Number).toInt() })

        // Game 4 installs as a folder named after the game, and its launchPath is the .m3u inside
        // that folder.
        val twin = await(download(4).installed) { it != null }!!
        val dir = File(roms, "psx/Twin Disc Quest (USA)")
        assertEquals(dir.absolutePath, twin.installPath)
        assertEquals(File(dir, "Twin Disc Quest (USA).m3u").absolutePath, twin.launchPath)
        // The folder must hold exactly the same file names as the seed set.
        assertEquals(File("stubs/seed/roms/Twin Disc Quest (USA)").list()!!.sorted(), dir.list()!!.sorted())
        eventually { Stands.gateway.downloads().last().takeIf { it["status"] == "complete" } }
        // The library lists the newer install first, so game 4 comes before game 1.
        assertEquals(listOf(4, 1), await(library.roms) { it.size == 2 }.map { it.romId })

        // Uninstall removes both the file and the row, which clears installed and drops game 1
        // from the library.
        knight.uninstall()
        await(knight.installed) { it == null }
        assertFalse(nes.exists())
        assertEquals(listOf(4), await(library.roms) { it.size == 1 }.map { it.romId })

        // A whole file left by an earlier run is taken as it is: the gateway answers its Range request with 416.
        File(roms.parentFile, ".staging/1.part").writeBytes(seed)
        // A staging file of full length still ends in an install that equals the seed.
        await(download(1).installed) { it != null }
        assertTrue(nes.readBytes().contentEquals(seed))
    }

    @Test fun aGameWithoutAFileFailsWithTheAppsTextAndCanBeRetriedOrCancelled() {
        rule.activity.signIn("missing@example.com")
        // Game 2 has no file to fetch, so its work fails.
        val vm = download(2)
        val failed = await(vm.download) { it is DownloadState.Failed } as DownloadState.Failed
        // The failure text comes from the app's string resources, not from the server.
        assertEquals(app.getString(R.string.download_err_unavailable), failed.message)
        val downloads = rule.activity.viewModel<DownloadsViewModel>()
        val item = await(downloads.items) { it.isNotEmpty() }.single()
        // Clearing finished entries empties the list, yet the item already held can still be
        // retried.
        downloads.clearFinished()
        await(downloads.items) { it.isEmpty() }
        downloads.retry(item)
        // Retry returns the game to Queued, and cancel then takes it back to Idle.
        await(vm.download) { it == DownloadState.Queued }
        vm.cancel()
        await(vm.download) { it == DownloadState.Idle }

        // A whole zip from an earlier run that cannot be extracted fails the download, is reported and goes.
        val size = (await(rule.activity.viewModel<RomDetailViewModel>("romId" to 4).rom) { it is Loadable.Ready } as Loadable.Ready).value.sizeBytes
        // Altering one byte inside the archive data leaves a file that begins like a zip but
        // cannot be extracted.
        val damaged = java.io.ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z -> z.putNextEntry(ZipEntry("disc.bin")); z.write(ByteArray(300) { it.toByte() }) }
        }.toByteArray().apply { this[60] = (this[60] + 1).toByte() }
        val part = File(roms.parentFile, ".staging/4.part").apply { parentFile.mkdirs() }
        part.writeBytes(damaged.copyOf(size.toInt()))
        await(download(4).download) { it is DownloadState.Failed }
        // Game 4 must reach the gateway as failed.
        eventually { Stands.gateway.downloads().last().takeIf { (it["game_id"] as Number).toInt() == 4 && it["status"] == "failed" } }
        // The unusable staging file is deleted instead of being kept for resuming.
        assertFalse(part.exists())
    }

    @Test fun unzipKeepsEveryEntryInsideTheTarget() {
        // The worker is built directly, and unzip is reached by reflection because it is not
        // public.
        val worker = androidx.work.testing.TestListenableWorkerBuilder<DownloadWorker>(app).setWorkerFactory(app.workerFactory).build()
        val unzip = DownloadWorker::class.java.getDeclaredMethod("unzip", File::class.java, File::class.java).apply { isAccessible = true }
        val base = File(app.cacheDir, "zips").apply { mkdirs() }
        // Each zip is named from its first entry's hash, so different entry lists land in
        // different files; every entry holds one byte.
        fun zip(vararg names: String) = File(base, "${names.first().hashCode()}.zip").apply {
            ZipOutputStream(outputStream()).use { z -> names.forEach { z.putNextEntry(ZipEntry(it)); z.write(1); z.closeEntry() } }
        }
        // A nested entry creates its subfolder inside the target.
        unzip(worker, zip("disc/a.bin", "b.cue"), File(base, "ok"))
        assertTrue(File(base, "ok/disc/a.bin").isFile && File(base, "ok/b.cue").isFile)
        // The second name checks that a sibling folder whose name begins with the target's name,
        // slip, is not taken to be inside it.
        for (evil in listOf("../evil.bin", "../slip-x/evil.bin")) {
            // Method.invoke wraps what unzip throws in InvocationTargetException, so the cause is
            // the error under test.
            val e = runCatching { unzip(worker, zip(evil), File(base, "slip")) }.exceptionOrNull()?.cause
            assertTrue(e is IOException)
            // Nothing may appear beside the target, not even an empty folder.
            assertFalse(File(base, "evil.bin").exists() || File(base, "slip-x").exists())
        }
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            // Reading Stands.gateway once runs its initialisation before the class's tests.
            Stands.gateway
        }
    }
}

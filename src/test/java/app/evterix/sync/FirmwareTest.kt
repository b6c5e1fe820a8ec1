/*
 * Checks FirmwareViewModel against the gateway. A platform's files are compared with the
 * emulator's system folder on external storage and shown as Installed, Different or Missing.
 * installMissing and install then copy the server's files in, after which every file must match
 * the seed byte for byte. A platform without firmware loads as an empty Ready list.
 */
package app.evterix.sync

import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import app.evterix.MainActivity
import app.evterix.R
import app.evterix.Stands
import app.evterix.await
import app.evterix.signIn
import app.evterix.ui.store.FirmwareViewModel
import app.evterix.ui.store.Loadable
import app.evterix.viewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirmwareTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun listsStatesInstallsMissingAndReplacesADifferentFile() {
        rule.activity.signIn("bios@example.com")
        val seed = File("stubs/seed/firmware/psx")
        // The folder is prepared before the view model loads, so the first statuses reflect these
        // files.
        val system = File(Environment.getExternalStorageDirectory(), "RetroArch/system").apply { mkdirs() }
        // An exact copy counts as Installed.
        File(seed, "scph5500.bin").copyTo(File(system, "scph5500.bin"))
        // The reversed bytes keep the same name and size, so it is the content that marks this
        // file Different.
        File(system, "scph5501.bin").writeBytes(File(seed, "scph5501.bin").readBytes().reversedArray())

        val vm = rule.activity.viewModel<FirmwareViewModel>("platformId" to 4, "title" to "PlayStation")
        // Waits for a Ready list and reduces each item to its file name and status, in list order.
        fun states() = (await(vm.items) { it is Loadable.Ready } as Loadable.Ready).value.map { it.firmware.fileName to it.status }
        assertEquals(
            listOf("scph5500.bin" to FirmwareStatus.Installed, "scph5501.bin" to FirmwareStatus.Different, "scph5502.bin" to FirmwareStatus.Missing),
            states(),
        )

        // The caller builds the result message from a string resource and the count of files
        // installed.
        val done = { n: Int -> rule.activity.getString(R.string.bios_done, n) }
        // Only the Missing file is installed, so the count is 1 and the Different file stays as it
        // was.
        vm.installMissing(done)
        assertEquals(done(1), await(vm.message) { it != null })
        await(vm.items) { (it as Loadable.Ready).value[2].status == FirmwareStatus.Installed }

        // Installing the Different item replaces it with the server's copy.
        vm.install((vm.items.value as Loadable.Ready).value[1], done)
        await(vm.items) { items -> (items as Loadable.Ready).value.all { it.status == FirmwareStatus.Installed } }
        // Every seed file now matches on disk, including the one that was reversed.
        for (name in seed.list()!!) assertTrue(File(seed, name).readBytes().contentEquals(File(system, name).readBytes()))

        // Platform 1 has no firmware, so loading ends as Ready with an empty list rather than an
        // error.
        val none = rule.activity.viewModel<FirmwareViewModel>("platformId" to 1, "title" to "NES")
        assertEquals(Loadable.Ready(emptyList<FirmwareItem>()), await(none.items) { it !is Loadable.Loading })
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.gateway
        }
    }
}

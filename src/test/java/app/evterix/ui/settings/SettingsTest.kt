/*
 * Drives the settings screen of MainActivity under Robolectric and Compose. The first test calls
 * each SettingsViewModel setter, then reads them back through a fresh SettingsRepository to prove
 * they persisted, that the wallpaper is a copy in filesDir and that the home alias follows its
 * toggle. The second test signs in, reaches the settings tab through TabKeys, and checks the A/B
 * swap, the storage and home shortcuts and sign-out. Touching Stands in @BeforeClass starts the
 * servers both tests rely on.
 */
package app.evterix.ui.settings

import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.KeyEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.evterix.MainActivity
import app.evterix.RetroApp
import app.evterix.Stands
import app.evterix.data.auth.AuthStack
import app.evterix.data.auth.SessionState
import app.evterix.signIn
import app.evterix.eventually
import app.evterix.data.settings.Settings
import app.evterix.data.settings.SettingsRepository
import app.evterix.storage.StorageModule
import app.evterix.ui.components.TabKeys
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SettingsTest {
    /**
     * View models are taken from this activity's ViewModelProvider, so they are the same instances
     * its screens use.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<RetroApp>()

    @Before fun storage() {
        ShadowEnvironment.addExternalDir("emulated/0")
    }

    /** Waits until the view model's writes have landed, then until a new repository, as after a restart, reads [want]. */
    private fun SettingsViewModel.restartedReads(want: (Settings) -> Boolean): Settings {
        // Writes are asynchronous: without this first wait, the new repository could read the
        // store before the setters' values reach it.
        eventually { settings.value.takeIf(want) }
        return SettingsRepository(app).settings.let { s -> eventually { s.value.takeIf(want) } }
    }

    /**
     * Lists the activities that answer a HOME intent; the asserts rely on the HomeAlias component
     * showing up only while it is enabled.
     */
    private fun homeApps() = app.packageManager.queryIntentActivities(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0,
    ).map { it.activityInfo.name }

    @Test
    fun eachSettingLandsAndSurvivesARestart() {
        val vm = ViewModelProvider(rule.activity)[SettingsViewModel::class.java]
        // Three known bytes, so the copy in filesDir can be compared byte for byte.
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        vm.setSwapAB(true)
        vm.setAccent(3)
        vm.setSaveSync(false)
        vm.setRomTree("content://tree/roms")
        vm.setWallpaper(Uri.fromFile(picked))
        vm.setHomeEnabled(true)
        // The predicate only checks that romTreeUri and wallpaperPath are set; their exact values
        // are asserted below.
        val set = vm.restartedReads { it.swapAB && it.accentIndex == 3 && !it.saveSyncEnabled && it.romTreeUri != null && it.wallpaperPath != null }
        assertEquals("content://tree/roms", set.romTreeUri)
        val wallpaper = File(set.wallpaperPath!!)
        // The wallpaper is stored as a copy in the app's files dir, not as a reference to the
        // picked file.
        assertEquals(app.filesDir, wallpaper.parentFile)
        assertArrayEquals(byteArrayOf(1, 2, 3), wallpaper.readBytes())
        assertEquals(listOf("app.evterix.HomeAlias"), homeApps())
        // A picked image that cannot be read leaves the wallpaper as it was.
        vm.setWallpaper(Uri.fromFile(File(app.cacheDir, "gone.png")))
        // Lets the failed copy run to its end before checking that the path and the single
        // wallpaper- file are unchanged.
        rule.waitForIdle()
        assertEquals(set.wallpaperPath, vm.settings.value.wallpaperPath)
        assertEquals(listOf(wallpaper), app.filesDir.listFiles()!!.filter { it.name.startsWith("wallpaper-") })

        vm.setSwapAB(false)
        vm.setAccent(0)
        vm.setSaveSync(true)
        vm.setWallpaper(null)
        vm.setHomeEnabled(false)
        // Every field except romTreeUri is back at its default; no setter here clears the tree, so
        // it is left out of the comparison.
        vm.restartedReads { it.copy(romTreeUri = null) == Settings() }
        // Clearing the wallpaper deletes its copied file too.
        assertFalse(wallpaper.exists())
        assertEquals(emptyList<String>(), homeApps())
    }

    @Test
    fun settingsTabShowsItsOwnHintsSwapsThemAndLogsOut() {
        // Denies all-files storage access, so the settings screen offers the 授予存储权限 shortcut
        // clicked below.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // Returns once RootViewModel reports this user signed in.
        rule.activity.signIn("settings-tab@example.com")
        // True when any node has the text, whole or, with substring, as part.
        fun shows(text: String, substring: Boolean = false) = rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        eventually { true.takeIf { shows("随机游戏", true) } }
        // Tab index 3 is the settings tab; the wait also requires 随机游戏 to be gone, so the switch
        // has happened.
        TabKeys.send(3)
        eventually { true.takeIf { shows("交换 A/B 键") && shows("A") && !shows("随机游戏", true) } }
        val storage = StorageModule.romStorage(app)
        // The location text comes from the same StorageModule the screen uses, so both describe
        // the same storage.
        assertTrue(shows(storage.describeLocation()) && shows("可用空间：", true) && shows("Shizuku 未运行"))

        rule.onNodeWithText("交换 A/B 键").performScrollTo().performClick()
        // The swap row's value flips from A to B once the click lands.
        eventually { true.takeIf { shows("B") && !shows("A") } }
        // Swapped, the gamepad's A goes back, as B does otherwise.
        rule.runOnUiThread {
            // Both the down and the up event are sent, on the UI thread, as a real button press
            // would arrive.
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { rule.activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BUTTON_A)) }
        }
        eventually { true.takeIf { shows("随机游戏", true) } }
        // The swap is still on, so the test returns to settings to switch it back.
        TabKeys.send(3)
        eventually { true.takeIf { shows("交换 A/B 键") } }
        // Lets the tab change finish composing before the row is scrolled to and clicked.
        rule.waitForIdle()
        rule.onNodeWithText("交换 A/B 键").performScrollTo().performClick()
        // Back at A, the setting is at its default again.
        eventually { true.takeIf { shows("A") && !shows("B") } }

        // On a device without the storage access or home settings screens, their shortcuts do nothing.
        shadowOf(app).checkActivities(true)
        rule.onNodeWithText("授予存储权限").performScrollTo().performClick()
        // Turning home use on shows 选择默认主屏幕; the second click on 用作主屏幕 turns it off, and the wait
        // checks that row goes away.
        rule.onNodeWithText("用作主屏幕").performScrollTo().performClick()
        rule.onNodeWithText("选择默认主屏幕").performScrollTo().performClick()
        rule.onNodeWithText("用作主屏幕").performScrollTo().performClick()
        eventually { true.takeIf { !shows("选择默认主屏幕") } }
        rule.onNodeWithText("账号").performScrollTo()

        rule.onNodeWithText("退出登录").performScrollTo().performClick()
        // 获取验证码 appears only on the login screen, so sign-out has taken the app back there.
        eventually { true.takeIf { shows("获取验证码") } }
        // A new AuthStack reads the session from storage, proving sign-out was saved, not only
        // held in memory.
        assertEquals(SessionState.SignedOut, AuthStack(app).store.state.value)
    }

    companion object {
        /**
         * Reading Stands.supabase runs the Stands initializer, which installs the key store
         * provider and starts all three servers before any test.
         */
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
        }
    }
}

// The start: a stand-in for the Android host, not part of the app. It starts the stand-ins on this machine,
// launches the app under Robolectric as Android does (RetroApp, then MainActivity), prints the texts the screen
// shows and saves a screenshot; given -Demail=…, it signs in with the code the Supabase stand-in issued.
package app.evterix.stubs

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.Manifest
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import app.evterix.BuildConfig
import app.evterix.MainActivity
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class Start {
    @get:Rule(order = 0) val host = Host()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        show("login", "获取验证码")
        val email = System.getProperty("email")?.takeIf { it.isNotBlank() } ?: return
        rule.onNode(hasSetTextAction()).performTextInput(email)
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("验证码已发送")
        rule.onNode(hasSetTextAction()).performTextInput(supabase.lastCode(email))
        rule.onNode(hasSetTextAction()).performImeAction()
        show("signed-in", "游戏平台")
        val game = System.getProperty("game")?.takeIf { it.isNotBlank() } ?: return
        play(System.getProperty("platform", "GBA"), game)
    }

    /**
     * Opens the platform labelled [platform], then [game]'s detail page, downloads it and plays it in a stand-in emulator: prints the
     * intent the app started, then comes back to the app as a player would after playing.
     */
    private fun play(platform: String, game: String) {
        EMULATORS.forEach { shadowOf(rule.activity.packageManager).addActivityIfNotPresent(ComponentName.unflattenFromString(it)!!) }
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        click(platform)
        click("$platform · ")
        click(game)
        show("detail", "下载")
        click("下载")
        networkUp()
        show("downloaded", "开始游戏")
        click("开始游戏")
        rule.waitUntil(30_000) { shadowOf(rule.activity.application).peekNextStartedActivity() != null }
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        println("== emulator started ==\n  ${intent.toUri(0)}")
        Thread.sleep(6_000)
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        show("back", "本次游玩")
    }

    /** Tells the app's network listeners (WorkManager's constraints among them) that Wi-Fi is up, as Android would. */
    private fun networkUp() {
        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_METERED).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        rule.runOnUiThread {
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!); it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        }
    }

    private fun click(text: String) {
        waitFor(text)
        rule.onAllNodes(hasClickAction() and hasText(text, substring = true))[0].performClick()
    }

    /** Waits for [text] to show; if it never does, shows the screen as "stuck". */
    private fun waitFor(text: String) = runCatching {
        rule.waitUntil(30_000) {
            rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }
    }.onFailure { dump("stuck"); throw it }

    /** Waits for [text], then shows the screen. */
    private fun show(name: String, text: String) {
        waitFor(text)
        dump(name)
    }

    /** Prints every text on the screen and saves target/start/[name].png. */
    private fun dump(name: String) {
        rule.waitForIdle()
        println("== $name ==")
        rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().forEach { n ->
            val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
                listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText))
            texts.map { it.text }.filter { it.isNotBlank() }.forEach { println("  $it") }
        }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawn the way the screen is, with hardware rendering, so the glass blur has what it needs.
        rule.runOnUiThread { PixelCopy.request(rule.activity.window, bitmap, {}, Handler(Looper.getMainLooper())) }
        rule.waitForIdle()
        val png = File("target/start/$name.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  [screenshot ${png.absolutePath}]")
    }

    companion object {
        lateinit var supabase: SupabaseStub

        /** The emulators this host has installed, as stand-in activities. */
        val EMULATORS = listOf(
            "com.retroarch/com.retroarch.browser.retroactivity.RetroActivityFuture",
            "org.ppsspp.ppsspp/org.ppsspp.ppsspp.PpssppActivity",
        )

        @JvmStatic @BeforeClass
        fun stands() {
            AndroidKeyStoreStub.install()
            System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
            val tokenSeconds = System.getProperty("tokenSeconds", "3600").toLong()
            supabase = SupabaseStub.start(URI(BuildConfig.SUPABASE_URL).port, BuildConfig.SUPABASE_KEY, tokenSeconds)
            GatewayStub.start(URI(BuildConfig.GATEWAY_URL).port, supabase, 600)
            SaveServerStub.start(URI(BuildConfig.SAVE_SERVER_URL).port)
            println("stand-ins: supabase ${BuildConfig.SUPABASE_URL}, gateway ${BuildConfig.GATEWAY_URL}, saves ${BuildConfig.SAVE_SERVER_URL}")
        }
    }
}

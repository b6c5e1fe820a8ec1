// The start: a stand-in for the Android host, not part of the app. It starts the stand-ins on this machine,
// launches the app under Robolectric as Android does (RetroApp, then MainActivity), prints the texts the screen
// shows and saves a screenshot; given -Demail=…, it signs in with the code the Supabase stand-in issued.
package app.evterix.stubs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import app.evterix.BuildConfig
import app.evterix.MainActivity
import java.io.File
import java.net.URI
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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
    }

    private fun waitFor(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for [text], then prints every text on the screen and saves target/start/[name].png. */
    private fun show(name: String, text: String) {
        waitFor(text)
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

/*
 * Drives the login screen end to end through the Compose UI. It signs out, checks that the form
 * refuses a malformed email and a short code with on-screen messages, then signs in with the code
 * the Supabase server from Stands issued. It finishes by waiting for the home screen and for the
 * session to hold a device id.
 */
package app.evterix

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.evterix.data.auth.SessionState
import app.evterix.stubs.Host
import app.evterix.ui.RootViewModel
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Order 0 makes Host the outer rule, so it is applied before the compose rule launches the
     * activity.
     */
    @get:Rule(order = 0) val host = Host()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Matches text as a substring in any node and fails after 15 seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startsOnLoginAndSignsInWithTheIssuedCode() {
        // The session store lives as long as the test JVM: start signed out, as a fresh install does.
        val root = ViewModelProvider(rule.activity)[RootViewModel::class.java]
        rule.waitUntil(15_000) { root.state.value !is SessionState.Loading }
        runBlocking { root.auth.logout() }
        waitFor("获取验证码")
        rule.onNode(hasSetTextAction()).performTextInput("not-an-email")
        // The IME action submits the form, so the malformed address is refused with its validation
        // message.
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("请输入有效的邮箱地址")

        rule.onNode(hasSetTextAction()).performTextReplacement("start@example.com")
        rule.onNodeWithText("获取验证码").performClick()
        waitFor("验证码已发送至 start@example.com")
        // A five-digit code has to be refused, since the form asks for six digits.
        rule.onNode(hasSetTextAction()).performTextInput("12345")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("请输入 6 位邮箱验证码")

        // The real code for this address is read back from the server that Stands started.
        rule.onNode(hasSetTextAction()).performTextReplacement(Stands.supabase.lastCode("start@example.com"))
        rule.onNode(hasSetTextAction()).performImeAction()
        waitFor("游戏平台")
        // Coming to the foreground signed in registers the device once and keeps its id in the session.
        rule.waitUntil(15_000) { (root.state.value as? SessionState.SignedIn)?.session?.deviceId != null }
    }

    companion object {
        /**
         * Touching Stands.supabase initialises the Stands object, which starts its servers before
         * any test launches the activity.
         */
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
        }
    }
}

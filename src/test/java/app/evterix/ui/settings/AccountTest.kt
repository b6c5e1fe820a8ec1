/*
 * Drives account deletion in SettingsViewModel over a real AuthStack. With expired tokens the
 * deletion is refused with an error, and both the stored session and the server user stay. After
 * signing in again, deletion closes its dialog state, removes the user and leaves the session
 * store signed out.
 */
package app.evterix.ui.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.evterix.Stands
import app.evterix.data.auth.AuthStack
import app.evterix.data.auth.SessionState
import app.evterix.eventually
import app.evterix.data.evterix.ProfileRepository
import app.evterix.data.settings.SettingsRepository
import app.evterix.shell.PrivateStorage
import app.evterix.storage.StorageModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

/** Delete account through SettingsViewModel on the real auth stack, with no screen sending requests. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val stack = AuthStack(app)
    /**
     * The emulated external folder is added before the view model is built, since it takes the ROM
     * storage as an argument.
     */
    private val vm = ShadowEnvironment.addExternalDir("emulated/0").let {
        SettingsViewModel(
            app, stack.auth, SettingsRepository(app), StorageModule.romStorage(app), PrivateStorage(),
            ProfileRepository(stack.api, stack.store),
        )
    }

    @Test
    fun deleteAccountRemovesTheUserOrKeepsTheSessionWhenRefused() {
        val email = "delete-job@example.com"
        val session = stack.signIn(email)
        // Waits until the profile has loaded, so the session is in use before its tokens are
        // expired.
        eventually { vm.profile.value }
        // Expired tokens make the delete request fail, which must leave the stored session exactly
        // as it was.
        Stands.supabase.expireTokens()
        // The delete dialog state is opened before deleteAccount runs.
        vm.openDelete(true)
        vm.deleteAccount()
        assertEquals("登录已过期，请重新登录", eventually { vm.deleting.value.error })
        assertEquals(session, stack.store.current)
        assertNotNull(Stands.supabase.userId(email))

        stack.signIn(email)
        vm.deleteAccount()
        // A successful deletion closes the delete dialog state.
        eventually { vm.deleting.value.takeIf { !it.open } }
        assertNull(Stands.supabase.userId(email))
        eventually { stack.store.state.value as? SessionState.SignedOut }
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            // Reading Stands.supabase once runs its initialisation before the class's tests.
            Stands.supabase
        }
    }
}

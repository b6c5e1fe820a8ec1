/*
 * Checks profile editing through SettingsViewModel in the running activity. A blank nickname is
 * refused and editing stays open. A trimmed nickname and a chosen avatar are saved, which closes
 * editing. A new ProfileRepository with its own session store then reads the same values from the
 * server.
 */
package app.evterix.ui.settings

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.evterix.MainActivity
import app.evterix.RetroApp
import app.evterix.Stands
import app.evterix.data.auth.SessionStore
import app.evterix.data.evterix.Profile
import app.evterix.data.evterix.ProfileRepository
import app.evterix.di.AppModule
import app.evterix.eventually
import app.evterix.signIn
import app.evterix.ui.components.Avatars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun storage() {
        // Each test gets an emulated external storage folder.
        ShadowEnvironment.addExternalDir("emulated/0")
    }

    @Test
    fun nicknameAndAvatarAreSavedAndReadBack() {
        rule.activity.signIn("profile-job@example.com")
        // ViewModelProvider on the activity returns the SettingsViewModel held in the activity's
        // store.
        val vm = ViewModelProvider(rule.activity)[SettingsViewModel::class.java]
        // Before any edit, the profile's name is the email's local part and it has no avatar.
        assertEquals(Profile("profile-job", null), eventually { vm.profile.value })

        vm.editProfile(true)
        // A nickname of spaces only is empty after trimming, so it fails the length rule and
        // editing stays open.
        vm.saveProfile("   ", null)
        assertEquals("昵称需要 1–20 个字", eventually { vm.profileError.value })
        assertTrue(vm.editingProfile.value)

        // The avatar is the url of the entry keyed robot in the built-in Avatars list.
        val robot = Avatars.all.first { it.key == "robot" }.url
        // Leading and trailing spaces are trimmed before saving.
        vm.saveProfile(" 像素玩家 ", robot)
        eventually { vm.profile.value?.takeIf { it.displayName == "像素玩家" } }
        assertFalse(vm.editingProfile.value)

        // Read back from the server, as a fresh start of the app would.
        val app = ApplicationProvider.getApplicationContext<RetroApp>()
        val json = AppModule.json()
        // This repository has its own SessionStore and API client, so it reads the profile from
        // the server rather than the view model's copy.
        val fresh = ProfileRepository(AppModule.supabaseApi(app.okHttpClient, json), SessionStore(app, json))
        assertEquals(Profile("像素玩家", robot), eventually { fresh.profile.value })
    }

    companion object {
        @JvmStatic @BeforeClass fun stands() {
            Stands.supabase
        }
    }
}

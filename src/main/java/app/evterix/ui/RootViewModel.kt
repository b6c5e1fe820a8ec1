package app.evterix.ui

import androidx.lifecycle.ViewModel
import app.evterix.data.auth.AuthRepository
import app.evterix.data.auth.SessionState
import app.evterix.data.evterix.Profile
import app.evterix.data.evterix.ProfileRepository
import app.evterix.data.settings.Settings
import app.evterix.data.settings.SettingsRepository
import app.evterix.sync.PlaySessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** Exposes the auth session state, the profile and the settings to the root UI. */
@HiltViewModel
class RootViewModel @Inject constructor(
    val auth: AuthRepository,
    settingsRepo: SettingsRepository,
    val playSessions: PlaySessionManager,
    profiles: ProfileRepository,
) : ViewModel() {

    /** Session state from the auth repository. */
    val state: StateFlow<SessionState> = auth.state

    /**
     * Same flow instance as the repository's, so no state is copied here; the value may be null
     * and the UI must handle that.
     */
    val profile: StateFlow<Profile?> = profiles.profile

    /**
     * Passed straight through, so settings changes reach the root UI without extra collection
     * here.
     */
    val settings: StateFlow<Settings> = settingsRepo.settings
}

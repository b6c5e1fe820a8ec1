/*
 * Backs the settings screen by exposing repository-owned state flows (profile, settings, accounts)
 * next to local MutableStateFlows for dialogs, busy flags and errors. Writing actions launch in
 * viewModelScope, so they outlive recomposition but are cancelled when the ViewModel is cleared.
 * Each dialog follows the same pattern: set a busy flag, call a repository, then clear the flag or
 * record an error for the UI. Shizuku status, ROM folder access and the launcher alias are only
 * re-read when their refresh or getter methods are called.
 */
package app.evterix.ui.settings

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.evterix.data.auth.Accounts
import app.evterix.data.auth.AuthRepository
import app.evterix.data.evterix.Profile
import app.evterix.data.evterix.ProfileRepository
import app.evterix.data.settings.Settings
import app.evterix.data.settings.SettingsRepository
import app.evterix.shell.PrivateStorage
import app.evterix.storage.RomStorage

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Settings screen state: profile editing, Shizuku status, accounts, preferences (button swap, accent,
 * save sync, app wallpaper), the ROMs folder, the home-screen launcher toggle, and account deletion.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val auth: AuthRepository,
    private val repo: SettingsRepository,
    val storage: RomStorage,
    private val privateStorage: PrivateStorage,
    private val profiles: ProfileRepository,
) : ViewModel() {
    /** The current user's profile. */
    val profile: StateFlow<Profile?> = profiles.profile

    private val _editingProfile = MutableStateFlow(false)
    val editingProfile: StateFlow<Boolean> = _editingProfile.asStateFlow()
    private val _profileBusy = MutableStateFlow(false)
    val profileBusy: StateFlow<Boolean> = _profileBusy.asStateFlow()
    private val _profileError = MutableStateFlow<String?>(null)
    val profileError: StateFlow<String?> = _profileError.asStateFlow()

    fun editProfile(open: Boolean) {
        _editingProfile.value = open
        // Any stale error is cleared whether the editor is being opened or closed.
        _profileError.value = null
    }

    /**
     * Returns the launched Job; editing closes only when the update succeeds, so a failure keeps
     * the form open with its error shown.
     */
    fun saveProfile(name: String, avatarUrl: String?) = viewModelScope.launch {
        _profileBusy.value = true
        _profileError.value = null
        try {
            profiles.update(name, avatarUrl)
            _editingProfile.value = false
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message, so the error is
            // never null after a failure.
            _profileError.value = e.message ?: e.javaClass.simpleName
        } finally {
            // Runs on success, failure and cancellation alike, so the busy flag cannot stay stuck
            // on.
            _profileBusy.value = false
        }
    }

    /** 0 = needs Shizuku, 1 = needs permission, 2 = running. */
    private val _shizuku = MutableStateFlow(0)
    /**
     * Holds 0, 1 or 2, set only by refreshShizuku.
     */
    val shizuku: StateFlow<Int> = _shizuku.asStateFlow()

    fun refreshShizuku() {
        _shizuku.value = when {
            // Order matters: when isAvailable() is true the result is 2 whatever isRunning() says;
            // 1 needs isAvailable() false and isRunning() true.
            privateStorage.isAvailable() -> 2
            privateStorage.isRunning() -> 1
            else -> 0
        }
    }

    fun requestShizuku() {
        privateStorage.requestPermission()
    }

    val settings: StateFlow<Settings> = repo.settings
    val accounts: StateFlow<Accounts> = auth.accounts

    /** Signs out of the current account. */
    fun logout() = viewModelScope.launch { auth.logout() }

    /** State of the delete-account confirm+progress dialog. */
    data class DeleteState(val open: Boolean = false, val busy: Boolean = false, val error: String? = null)

    private val _deleting = MutableStateFlow(DeleteState())
    val deleting: StateFlow<DeleteState> = _deleting.asStateFlow()

    fun openDelete(open: Boolean) {
        /**
         * While a deletion is busy, open and close requests are ignored so the progress dialog
         * cannot be dismissed; otherwise any previous error is dropped.
         */
        if (!_deleting.value.busy) _deleting.value = DeleteState(open = open)
    }

    /** Deletes the account, reporting progress and errors through [deleting]. */
    fun deleteAccount() = viewModelScope.launch {
        _deleting.value = DeleteState(open = true, busy = true)
        try {
            auth.deleteAccount()
            // Success resets to the closed default state.
            _deleting.value = DeleteState()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops instead of showing an error.
            if (e is CancellationException) throw e
            // IOException gets a fixed user-facing message; other errors show their own message,
            // which may be null.
            val message = when (e) {
                is IOException -> "网络连接失败，请稍后再试"
                else -> e.message
            }
            // The dialog stays open with busy false, so the user can retry or close it through
            // openDelete.
            _deleting.value = DeleteState(open = true, error = message)
        }
    }

    fun setSwapAB(v: Boolean) = viewModelScope.launch { repo.setSwapAB(v) }

    /** Saves the accent color index. */
    fun setAccent(i: Int) = viewModelScope.launch { repo.setAccent(i) }

    fun setSaveSync(v: Boolean) = viewModelScope.launch { repo.setSaveSync(v) }

    /**
     * Read once at construction; it changes only through refreshAccess.
     */
    private val _hasAccess = MutableStateFlow(storage.hasAccess())
    val hasAccess: StateFlow<Boolean> = _hasAccess.asStateFlow()
    fun refreshAccess() { _hasAccess.value = storage.hasAccess() }
    /**
     * Access is re-checked after the new tree is saved, so hasAccess reflects the new folder.
     */
    fun setRomTree(uri: String) = viewModelScope.launch { repo.setRomTree(uri); refreshAccess() }

    /** Copies the picked image into app-private storage and stores its path. `null` clears the wallpaper. */
    fun setWallpaper(uri: Uri?) = viewModelScope.launch {
        if (uri == null) {
            // Clearing deletes the current file before the stored path is removed.
            settings.value.wallpaperPath?.let { File(it).delete() }
            repo.setWallpaper(null)
            return@launch
        }
        // A timestamped name keeps the new file separate from the one in use until the swap below.
        val dest = File(context.filesDir, "wallpaper-${System.currentTimeMillis()}")
        val copied = withContext(Dispatchers.IO) {
            runCatching {
                // A null stream makes use() yield null and a thrown error makes getOrNull() null;
                // both count as not copied.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    dest.outputStream().use { output -> input.copyTo(output) }
                }
            }.getOrNull() != null
        }
        // The previous file is removed only after the copy finished, so a failed copy (no stream,
        // an unreadable or missing file) leaves the current wallpaper in place.
        if (!copied) {
            // Removes any partial file left by a failed copy.
            dest.delete()
            return@launch
        }
        settings.value.wallpaperPath?.let { File(it).delete() }
        repo.setWallpaper(dest.absolutePath)
    }

    // --- Home-screen launcher ---------------------------------------------------------------------

    private val homeAlias = ComponentName(context, "app.evterix.HomeAlias")

    /**
     * Only an explicit ENABLED setting counts; the default state reports false.
     */
    fun isHomeEnabled(): Boolean =
        context.packageManager.getComponentEnabledSetting(homeAlias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED

    /** Enables or disables the home alias component. */
    fun setHomeEnabled(enabled: Boolean) {
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        context.packageManager.setComponentEnabledSetting(
            homeAlias,
            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )
    }

}

package app.evterix.data.evterix

import app.evterix.data.auth.AuthException
import app.evterix.data.auth.SessionState
import app.evterix.data.auth.SessionStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

/**
 * This account's own profile (display name + avatar, server-synced).
 * Exposes a hot StateFlow that is cleared when the signed-in user changes and
 * reloaded while a user is signed in.
 */
@Singleton
class ProfileRepository @Inject constructor(
    private val supabase: SupabaseApi,
    private val sessions: SessionStore,
) {
    companion object {
        const val MAX_NAME = 20
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _profile = MutableStateFlow<Profile?>(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    init {
        // Emits only when the signed-in user id changes. Every signed-out state maps to null, so
        // signing out clears the profile once.
        scope.launch {
            sessions.state
                .distinctUntilChangedBy { (it as? SessionState.SignedIn)?.session?.userId }
                .collect { state ->
                    _profile.value = null // drop a stale identity as soon as the user changes
                    // Without runCatching, an exception from refresh would end this collector, and
                    // later sign-ins would never reload the profile.
                    if (state is SessionState.SignedIn) runCatching { refresh() }
                }
        }
    }

    /** Pull the current profile from the server; keeps the old value if no row comes back. */
    suspend fun refresh() {
        val uid = sessions.current?.userId ?: return
        // PostgREST filter syntax: for user "abc" the query is id=eq.abc.
        supabase.profile("eq.$uid").firstOrNull()
            ?.let { _profile.value = Profile(it.displayName, it.avatarUrl) }
    }

    /** Save the trimmed name (1–[MAX_NAME]) + chosen avatar; throws [AuthException] when
     *  not signed in, the name is invalid, or the server does not return the saved row. */
    suspend fun update(displayName: String, avatarUrl: String?) {
        val uid = sessions.current?.userId ?: throw AuthException("请先登录")
        val name = displayName.trim()
        // Length is counted after trimming and in UTF-16 units, so an emoji can use two of the 20.
        if (name.isEmpty() || name.length > MAX_NAME) throw AuthException("昵称需要 1–$MAX_NAME 个字")
        val res = supabase.updateProfile("eq.$uid", ProfileUpdate(name, avatarUrl))
        val row = res.body()?.firstOrNull()
        // A success status with an empty body is still treated as a failure.
        if (!res.isSuccessful || row == null) throw AuthException("保存失败（HTTP ${res.code()}）")
        _profile.value = Profile(row.displayName, row.avatarUrl)
    }
}

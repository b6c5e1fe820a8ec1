/*
 * Keeps per-server sign-in sessions, encrypted with KeystoreCipher and stored as one Base64 string
 * in a DataStore, and exposes them as StateFlows. On construction, a coroutine loads the accounts
 * blob, falling back to a legacy single-session blob. It filters the sessions, rewrites the disk
 * copy if filtering changed anything, and then publishes the result. Suspending writes go through
 * update under the mutex. replaceBlocking publishes immediately and persists later.
 */
package app.evterix.data.auth

import android.content.Context
import android.util.Base64
import android.util.Log
import app.evterix.BuildConfig
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

@Singleton
class SessionStore @Inject constructor(
  @param:ApplicationContext private val context: Context,
  private val json: Json,
) {
  private val cipher = KeystoreCipher()
  private val scope  = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val mutex  = Mutex()

  // null = still loading from disk
  private val _accounts = MutableStateFlow<Accounts?>(null)

  /**
   * Maps the loading state to an empty Accounts, so it cannot tell loading apart from having no
   * sessions; state keeps that difference.
   */
  val accounts: StateFlow<Accounts> = _accounts
    .map { it ?: Accounts() }
    .stateIn(scope, SharingStarted.Eagerly, Accounts())

  val state: StateFlow<SessionState> = _accounts
    .map { a ->
      when {
        a == null            -> SessionState.Loading
        a.activeSession == null -> SessionState.SignedOut
        else -> SessionState.SignedIn(a.activeSession!!)
      }
    }
    .stateIn(scope, SharingStarted.Eagerly, SessionState.Loading)

  val current: Session? get() = _accounts.value?.activeSession
  fun session(serverUrl: String) = _accounts.value?.sessions?.firstOrNull { it.serverUrl == serverUrl }

  init {
    // Load from disk once on construction; keep only valid sessions for the known server
    scope.launch {
      val prefs = getSessionDataStore(context).data.first()
      val loaded = prefs[KEY_ACCOUNTS]?.decode()
        ?: prefs[KEY_LEGACY_SESSION]?.decodeLegacy()?.let { Accounts(it.serverUrl, listOf(it)) }
        ?: Accounts()
      // A null username is checked as an empty string, so such a session is kept only if
      // EmailAddress.isValid accepts that string.
      val kept = loaded.sessions.filter { it.serverUrl == SERVER && EmailAddress.isValid(it.username ?: "") }
      // The first kept session becomes active, so an earlier active choice is not carried over;
      // with nothing kept, active is null and state becomes SignedOut.
      val normalized = Accounts(kept.firstOrNull()?.serverUrl, kept)
      // Disk is rewritten only when migration or filtering changed the data.
      if (normalized != loaded) mutex.withLock { normalized.persist() }
      _accounts.value = normalized
    }
  }

  suspend fun save(session: Session) = update {
    // Drops any session for the same server and appends the new one, which becomes active.
    val sessions = it.sessions.filterNot { s -> s.serverUrl == session.serverUrl } + session
    Accounts(session.serverUrl, sessions)
  }

  suspend fun remove(serverUrl: String) = update {
    val sessions = it.sessions.filterNot { s -> s.serverUrl == serverUrl }
    // Removing the active server moves active to the first remaining session, or to null when none
    // remain.
    Accounts(active = if (it.active == serverUrl) sessions.firstOrNull()?.serverUrl else it.active, sessions)
  }

  /**
   * Synchronously replace [session] in the loaded accounts, then persist asynchronously.
   */
  fun replaceBlocking(session: Session) {
    // Returns without changes while loading; it only replaces an existing session and never adds
    // one.
    val a = _accounts.value ?: return
    val sessions = a.sessions.map { if (it.serverUrl == session.serverUrl) session else it }
    _accounts.value = a.copy(sessions = sessions)
    // Persists whatever value is current once the lock is taken, which may include later changes.
    scope.launch { mutex.withLock { _accounts.value!!.persist() } }
  }

  /** Fire-and-forget removal, for callers that can't suspend. */
  fun removeAsync(serverUrl: String) { scope.launch { remove(serverUrl) } }

  /** Installation identifier, created and stored on first use. */
  suspend fun deviceIdentifier(): String {
    val stored = getSessionDataStore(context).data.first()[KEY_DEVICE_IDENTIFIER]
    if (stored != null) return stored
    val fresh = UUID.randomUUID().toString()
    getSessionDataStore(context).edit { it[KEY_DEVICE_IDENTIFIER] = fresh }
    return fresh
  }

  /**
   * The transform starts from empty Accounts if loading has not finished. Persisting happens
   * before publishing, so a failed write leaves the flows unchanged.
   */
  private suspend fun update(transform: (Accounts) -> Accounts)
      = mutex.withLock { val next = transform(_accounts.value ?: Accounts()); next.persist(); _accounts.value = next }

  /**
   * The encoding steps are JSON, then UTF-8 bytes, then encryption, then unwrapped Base64; the
   * decode functions reverse these steps.
   */
  private suspend fun Accounts.persist() {
    val blob = Base64.encodeToString(
      cipher.encrypt(json.encodeToString(Accounts.serializer(), this).toByteArray(Charsets.UTF_8)),
      Base64.NO_WRAP,
    )
    getSessionDataStore(context).edit { it[KEY_ACCOUNTS] = blob }
  }

  /**
   * Any failure is logged and returns null, so init falls back to the legacy key and then to empty
   * Accounts.
   */
  private fun String.decode(): Accounts? =
    try { json.decodeFromString(Accounts.serializer(), cipher.decrypt(Base64.decode(this, Base64.NO_WRAP)).toString(Charsets.UTF_8)) }
    catch (e: Exception) { Log.w("SessionStore", "Discarding unreadable accounts", e); null }

  private fun String.decodeLegacy(): Session? =
    runCatching { json.decodeFromString(Session.serializer(), cipher.decrypt(Base64.decode(this, Base64.NO_WRAP)).toString(Charsets.UTF_8)) }.getOrNull()

  private companion object {
    // Loading keeps only sessions for this server.
    private val SERVER = BuildConfig.SAVE_SERVER_URL
    val KEY_LEGACY_SESSION      = stringPreferencesKey("session_blob")
    val KEY_ACCOUNTS            = stringPreferencesKey("accounts_blob")
    val KEY_DEVICE_IDENTIFIER   = stringPreferencesKey("device_identifier")
  }
}

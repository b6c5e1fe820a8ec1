package app.evterix.sync

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import app.evterix.data.evterix.UsageEvents
import app.evterix.data.local.InstalledRom
import app.evterix.data.local.InstalledRomDao
import app.evterix.data.remote.PlaySessionEntry
import app.evterix.data.settings.SettingsRepository
import app.evterix.shell.PrivateStorage
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Tracks an in-progress game session: persists its metadata in settings, starts the foreground
 * `PlaySessionService` (heartbeat), and on finish computes the elapsed time, records the playtime
 * locally and runs the post-game save sync with the session entry. Sessions shorter than
 * [MIN_SESSION_MS] are dropped without playtime or sync.
 */
@Singleton
class PlaySessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val dao: InstalledRomDao,
    private val saveSync: SaveSyncManager,
    private val events: UsageEvents,
    private val json: Json,
    private val privateStorage: PrivateStorage,
) {
    /**
     * Holds the last summary text until consumeResult() clears it.
     */
    private val _lastResult = MutableStateFlow<String?>(null)
    val lastResult: StateFlow<String?> = _lastResult.asStateFlow()

    /** Begins tracking a session for [rom] launched via the emulator [packageName] with [coreId]. */
    suspend fun start(rom: InstalledRom, packageName: String?, coreId: String?) {
        val session = ActiveSession(
            serverUrl = rom.serverUrl, romId = rom.romId, title = rom.name,
            startedAt = System.currentTimeMillis(), packageName = packageName, coreId = coreId,
        )
        // The session is stored under KEY so that finishIfActive() reads it back from settings
        // instead of from memory.
        settings.putString(KEY, json.encodeToString(session))
        // Opens the usage-event session; finishIfActive() emits the matching playEnd.
        events.playStart(rom.romId, session.sessionId, packageName)
        val intent = Intent(context, PlaySessionService::class.java)
            .putExtra(PlaySessionService.EXTRA_SESSION, session.sessionId)
            .putExtra(PlaySessionService.EXTRA_ROM, rom.romId)
            .putExtra(PlaySessionService.EXTRA_TITLE, rom.name)
        // If the heartbeat service cannot start, the stored session remains and can still be
        // finished.
        runCatching { ContextCompat.startForegroundService(context, intent) }
            .onFailure { Log.w(TAG, "Could not start heartbeat service", it) }
    }

    /**
     * Undecodable JSON yields null, so finishIfActive() returns without clearing the key.
     */
    suspend fun active(): ActiveSession? =
        settings.getString(KEY)?.let { runCatching { json.decodeFromString<ActiveSession>(it) }.getOrNull() }

    /** Closes the active session (if any): records playtime and syncs saves. Safe to call anytime. */
    suspend fun finishIfActive() {
        val session = active() ?: return
        // The key is cleared before any early return, so each session finishes at most once, even
        // when the ROM is gone or the session is too short.
        settings.putString(KEY, null)
        context.stopService(Intent(context, PlaySessionService::class.java))

        val endedAt = System.currentTimeMillis()
        // Clamped so a clock that moved backwards gives zero, not a negative duration.
        val duration = (endedAt - session.startedAt).coerceAtLeast(0)
        // A ROM no longer in the database drops the session with no playtime, event or sync.
        val rom = dao.get(session.serverUrl, session.romId) ?: return
        if (duration < MIN_SESSION_MS) return // too short: no playtime, no sync

        // Local playtime total.
        dao.addPlayTime(session.serverUrl, session.romId, duration / 1000)
        // Closes the usage-event session opened in start().
        events.playEnd(session.romId, session.sessionId, durationSeconds = duration / 1000)

        fun iso(millis: Long) = Instant.ofEpochMilli(millis).toString()
        val entry = PlaySessionEntry(
            romId = session.romId,
            installationId = "autosave",
            startedAt = iso(session.startedAt),
            endedAt = iso(endedAt),
            durationMs = duration,
        )

        val saves = resolveSaves(context, session.packageName, session.coreId, rom, privateStorage).target
        // A failed sync leaves report null, so the summary omits the upload suffix and the session
        // still counts as finished.
        val report = runCatching { saveSync.sync(rom, saves, entry) }
            .onFailure { Log.w(TAG, "Post-game sync failed", it) }.getOrNull()

        _lastResult.value = buildString {
            // Minutes are truncated: 59_999 ms shows 0, and 125_000 ms shows 2.
            append("${session.title}：本次游玩 ${duration / 60000} 分钟")
            if (report != null && report.uploaded + report.statesUploaded > 0) append("，存档已上传")
        }
    }

    /**
     * Drops the session with no playEnd event, playtime or sync.
     */
    suspend fun cancel() {
        settings.putString(KEY, null)
        context.stopService(Intent(context, PlaySessionService::class.java))
    }

    fun consumeResult() { _lastResult.value = null }

    companion object {
        private const val KEY = "active_play_session"
        private const val MIN_SESSION_MS = 5_000L
        private const val TAG = "PlaySession"

        /** Resolves where the emulator keeps saves for [rom], using the external storage root. */
        fun resolveSaves(
            context: Context,
            packageName: String?,
            coreId: String?,
            rom: InstalledRom,
            dirs: PrivateDirs?,
        ): SaveResolution =
            SaveTargets.resolve(
                packageName,
                coreId,
                File(rom.launchPath),
                rom.titleId,
                rom.platformSlug,
                Environment.getExternalStorageDirectory(),
                File(Environment.getExternalStorageDirectory(), "Evterix/.sync"),
                dirs,
            )
    }
}

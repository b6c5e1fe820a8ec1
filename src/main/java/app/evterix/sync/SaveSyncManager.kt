package app.evterix.sync

import android.os.Environment
import android.util.Log
import app.evterix.data.auth.SessionStore
import app.evterix.data.local.InstalledRom
import app.evterix.data.remote.ApiProvider
import app.evterix.data.remote.ClientSaveDto
import app.evterix.data.remote.PlaySessionEntry
import app.evterix.data.remote.RommApi
import app.evterix.data.remote.SyncCompleteRequest
import app.evterix.data.remote.SyncNegotiateRequest
import app.evterix.data.settings.SettingsRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Syncs the single "autosave" save slot and the RetroArch states of installed ROMs with the RomM
 * server.
 */
@Singleton
class SaveSyncManager @Inject constructor(
    private val apis: ApiProvider,
    private val sessions: SessionStore,
    private val settings: SettingsRepository,
) {

    /**
     * Runs the save sync for a ROM's resolved target on IO, as the session's device: negotiates with
     * the save the device holds, carries out the server's operations (a failed one is counted in
     * failed), restores RetroArch states before launch or backs them up after play, and completes
     * the sync session with [playSession]. No target, sync switched off or no session: nothing is
     * sent and the report is empty.
     */
    suspend fun sync(
        rom: InstalledRom,
        target: SaveTarget?,
        playSession: PlaySessionEntry? = null,
        beforeLaunch: Boolean = false,
    ): SyncReport = withContext(Dispatchers.IO) {
        val deviceId = sessions.session(rom.serverUrl)?.deviceId
        if (target == null || !settings.settings.value.saveSyncEnabled || deviceId == null) return@withContext SyncReport()
        val api = apis.forServer(rom.serverUrl)
        val file = target.localFile()
        val saves = listOfNotNull(file?.let {
            ClientSaveDto(rom.romId, it.name, SLOT, target.emulator, target.contentHash(it), iso(target.lastModified(it)), it.length())
        })
        val negotiated = api.negotiateSync(SyncNegotiateRequest(deviceId, saves, listOf(rom.romId)))
        var uploaded = 0
        var downloaded = 0
        var failed = 0
        for (op in negotiated.operations) {
            runCatching<Unit> {
                when (op.action) {
                    "upload" -> { upload(api, rom, target, file!!, deviceId, negotiated.sessionId); uploaded++ }
                    "download" -> { download(api, target, op.saveId!!, deviceId, negotiated.sessionId); downloaded++ }
                }
            }.onFailure { Log.w(TAG, "Sync ${op.action} of ${op.fileName} failed", it); failed++ }
        }
        var statesUploaded = 0
        var statesDownloaded = 0
        if (target is RetroArchSaveTarget) {
            runCatching {
                if (beforeLaunch) statesDownloaded = restoreStates(api, rom, target)
                else statesUploaded = backupStates(api, rom, target)
            }.onFailure { Log.w(TAG, "State sync failed", it); failed++ }
        }
        api.completeSync(negotiated.sessionId, SyncCompleteRequest(uploaded + downloaded, failed, playSession?.let(::listOf)))
        SyncReport(uploaded, downloaded, failed, statesUploaded, statesDownloaded)
    }

    private suspend fun upload(
        api: RommApi, rom: InstalledRom, target: SaveTarget, file: File,
        deviceId: String, sessionId: Int,
    ) {
        val part = MultipartBody.Part.createFormData(
            "saveFile", file.name, file.asRequestBody(OCTET),
        )
        api.uploadSave(
            saveFile = part,
            romId = rom.romId,
            emulator = target.emulator,
            slot = SLOT,
            deviceId = deviceId,
            contentHash = target.contentHash(file),
            sessionId = sessionId,
        )
    }

    private suspend fun download(
        api: RommApi, target: SaveTarget, saveId: Int, deviceId: String, sessionId: Int,
    ) {
        // The download lands in a temp file first, so install only ever sees a complete file. The
        // finally block removes the temp file even if the download or install throws.
        val tmp = File.createTempFile("save", ".dl")
        try {
            api.downloadSave(saveId, deviceId, sessionId).use { body ->
                tmp.outputStream().use { body.byteStream().copyTo(it) }
            }
            target.install(tmp) { backup(it) }
        } finally {
            tmp.delete()
        }
    }

    /** RetroArch states: back up the newest local .state* to RomM as a shared-per-ROM state. */
    private suspend fun backupStates(api: RommApi, rom: InstalledRom, t: RetroArchSaveTarget): Int {
        val newest = t.core.paths.findStates(t.baseName).maxByOrNull { it.lastModified() } ?: return 0
        // The key includes the server URL hash, so the same ROM id on different servers is tracked
        // separately.
        val key = "state.${rom.serverUrl.hashCode()}.${rom.romId}"
        val hash = SaveHashing.md5(newest)
        if (settings.getString(key) == hash) return 0   // already backed up this exact state
        val part = MultipartBody.Part.createFormData("stateFile", newest.name, newest.asRequestBody(OCTET))
        api.uploadState(part, rom.romId, t.core.coreId)
        // The hash is recorded only after uploadState returns, so a failed upload is retried on
        // the next run.
        settings.putString(key, hash)
        return 1
    }

    /** RetroArch states: pull the newest server state in if the local side has none for this ROM. */
    private suspend fun restoreStates(api: RommApi, rom: InstalledRom, t: RetroArchSaveTarget): Int {
        // Local states are never overwritten. A restore happens only when the ROM has none.
        if (t.core.paths.findStates(t.baseName).isNotEmpty()) return 0   // local state present
        val states = api.states(rom.romId)
        val newest = states.maxByOrNull { it.updatedAt } ?: return 0
        // Target filename: basename + the server filename's tail from ".state" on, without any " [..." part.
        val fileName = newest.fileName
        // Without ".state" in the server filename there is no known suffix to reuse, so nothing is
        // restored. For example, "Game.state2 [x]" gives the tail ".state2".
        val start = fileName.indexOf(".state").takeIf { it >= 0 } ?: return 0
        val tail = fileName.substring(start).substringBefore(" [")
        // Tails holding a path separator are skipped, so the state file is only written under the
        // name stateTarget builds and cannot point into another folder.
        if (tail.contains('/') || tail.contains('\\')) return 0
        val target = t.core.paths.stateTarget(t.baseName, t.core.coreId, tail)
        val body = api.downloadState(newest.id)
        writeWithBackup(body, target)
        // Storing the restored file's hash makes the next backupStates see it as already uploaded,
        // so it is not sent back to the server.
        settings.putString("state.${rom.serverUrl.hashCode()}.${rom.romId}", SaveHashing.md5(target))
        return 1
    }

    private fun writeWithBackup(body: okhttp3.ResponseBody, target: File) {
        val tmp = File.createTempFile("state", ".dl")
        try {
            body.use { b ->
                tmp.outputStream().use { b.byteStream().copyTo(it) }
            }
            SaveHashing.replaceFile(target, tmp) { backup(it) }
        } finally { tmp.delete() }
    }

    /** Copies [file] into a timestamped backup folder before it gets overwritten. */
    private fun backup(file: File) {
        // The name has one-second resolution, so a second backup of the same file within that
        // second replaces the first.
        val ts = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        val backups = File(Environment.getExternalStorageDirectory(), "Evterix/backups/$ts/${file.name}")
        backups.parentFile?.mkdirs()
        file.copyTo(backups, overwrite = true)
    }

    companion object {
        const val SLOT = "autosave"
        private const val TAG = "SaveSync"
        private val OCTET = "application/octet-stream".toMediaType()
        fun iso(ms: Long) = java.time.Instant.ofEpochMilli(ms).toString()
        /**
         * An offset timestamp is tried first, then a plain local one read as UTC. If neither
         * parses, the result is null.
         */
        fun parseTime(s: String): Long? =
            runCatching { java.time.OffsetDateTime.parse(s).toInstant().toEpochMilli() }.getOrNull()
                ?: runCatching { java.time.LocalDateTime.parse(s).toInstant(java.time.ZoneOffset.UTC).toEpochMilli() }.getOrNull()
    }
}

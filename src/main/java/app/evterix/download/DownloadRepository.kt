/*
 * Runs ROM downloads as WorkManager unique jobs, one per server and ROM, and exposes their state
 * as flows. enqueue puts the ROM id and server URL in input data and writes the ROM, title, cover,
 * time and server into prefixed tags. all() and observe() read those tags and work infos back, and
 * merge in per-ROM messages from DownloadErrors. The server is read from the current session on
 * each call, so observe, cancel and uninstall act on whichever server is active at that moment.
 */
package app.evterix.download

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.evterix.data.auth.SessionStore
import app.evterix.data.local.InstalledRomDao
import app.evterix.storage.RomStorage
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DownloadRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val dao: InstalledRomDao,
    private val sessions: SessionStore,
    private val storage: RomStorage,
    private val errors: DownloadErrors,
) {
    private val wm = WorkManager.getInstance(context)

    /**
     * Watches the unique work for this ROM on the active server and takes the last info for that
     * name; with no work recorded it emits Idle.
     */
    fun observe(romId: Int): Flow<DownloadState> =
        combine(wm.getWorkInfosForUniqueWorkFlow(workName(activeServer(), romId)), errors.errors) { infos, errs ->
            infos.lastOrNull()?.let { stateOf(it, errs[romId]) } ?: DownloadState.Idle
        }

    /** Every download on the active server (live + recently finished), newest first, one per ROM. */
    fun all(): Flow<List<DownloadItem>> {
        val server = serverTag(activeServer())
        return combine(wm.getWorkInfosByTagFlow(TAG), errors.errors) { infos, errs ->
            infos
                .filter { server in it.tags }
                .mapNotNull { info ->
                    val romId = tagValue(info.tags, TAG_ROM)?.toIntOrNull() ?: return@mapNotNull null
                    // Byte counts are read only while running; otherwise bytes is 0 and total is
                    // -1, the same default used when the worker has not reported a total.
                    val running = info.state == WorkInfo.State.RUNNING
                    DownloadItem(
                        workId = info.id,
                        romId = romId,
                        title = tagValue(info.tags, TAG_TITLE).orEmpty().ifEmpty { "#$romId" },
                        coverUrl = tagValue(info.tags, TAG_COVER),
                        state = stateOf(info, errs[romId]),
                        enqueuedAt = tagValue(info.tags, TAG_AT)?.toLongOrNull() ?: 0L,
                        bytes = if (running) info.progress.getLong(DownloadWorker.KEY_BYTES, 0L) else 0L,
                        total = if (running) info.progress.getLong(DownloadWorker.KEY_TOTAL, -1L) else -1L,
                    )
                }
                .groupBy { it.romId }                          // keep only the newest work per ROM
                .map { it.value.maxBy(DownloadItem::enqueuedAt) }
                .sortedByDescending(DownloadItem::enqueuedAt)
        }
    }

    /** Drop finished/failed/cancelled work records. Running/queued ones are untouched. */
    fun clearFinished() { wm.pruneWork() }

    /**
     * Clears any stored error first, so a new attempt does not show the message from the previous
     * one.
     */
    fun enqueue(romId: Int, title: String = "", coverUrl: String? = null, serverUrl: String = activeServer()) {
        errors.set(romId, null)
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setInputData(workDataOf(DownloadWorker.KEY_ROM_ID to romId, DownloadWorker.KEY_SERVER to serverUrl))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .addTag(TAG).addTag(serverTag(serverUrl))
            .addTag("$TAG_ROM$romId").addTag("$TAG_TITLE$title").addTag("$TAG_AT${System.currentTimeMillis()}")
            .apply { coverUrl?.let { addTag("$TAG_COVER$it") } }
            .build()
        // With KEEP, an unfinished job with the same name stays in place and this request,
        // including its tags, is dropped.
        wm.enqueueUniqueWork(workName(serverUrl, romId), ExistingWorkPolicy.KEEP, request)
    }

    fun cancel(romId: Int) { wm.cancelUniqueWork(workName(activeServer(), romId)) }

    /** Remove local install: files and DB row. */
    suspend fun uninstall(romId: Int) {
        val server = activeServer()
        // Files are deleted only when a row exists, but the row delete and prune below run either
        // way.
        dao.get(server, romId)?.let { storage.delete(it.installPath) }
        dao.delete(server, romId)
        wm.pruneWork()
    }

    private fun stateOf(info: WorkInfo, lastError: String?): DownloadState = when (info.state) {
        // A positive attempt count means an earlier run asked to retry, so the stored error is
        // shown with the attempt number.
        WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED ->
            if (info.runAttemptCount > 0) DownloadState.Retrying(info.runAttemptCount, lastError) else DownloadState.Queued
        // -1 stands for progress not yet reported by the worker.
        WorkInfo.State.RUNNING -> DownloadState.Running(info.progress.getInt(DownloadWorker.KEY_PROGRESS, -1))
        WorkInfo.State.SUCCEEDED -> DownloadState.Done
        WorkInfo.State.FAILED -> DownloadState.Failed(info.outputData.getString(DownloadWorker.KEY_ERROR).orEmpty())
        // A cancelled job reads the same as having no job.
        WorkInfo.State.CANCELLED -> DownloadState.Idle
    }

    /**
     * With no session this yields an empty URL, which is still hashed into names and tags.
     */
    private fun activeServer(): String = sessions.current?.serverUrl.orEmpty()
    /**
     * Returns the rest of the first tag with the prefix, or null if none matches.
     */
    private fun tagValue(tags: Set<String>, prefix: String): String? =
        tags.firstOrNull { it.startsWith(prefix) }?.removePrefix(prefix)

    /**
     * Must match between enqueue and observe/cancel, since unique-work lookups go by this exact
     * string.
     */
    private fun workName(serverUrl: String, romId: Int) = "download-${serverUrl.hashCode()}-$romId"
    private fun serverTag(serverUrl: String) = "server:${serverUrl.hashCode()}"

    private companion object {
        const val TAG = "rom-download"
        const val TAG_ROM = "rom:"
        const val TAG_TITLE = "title:"
        const val TAG_COVER = "cover:"
        const val TAG_AT = "at:"
    }
}

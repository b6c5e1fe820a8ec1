package app.evterix.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.evterix.R
import app.evterix.data.auth.SessionStore
import app.evterix.data.evterix.Evterix
import app.evterix.data.evterix.CompleteDownload
import app.evterix.data.evterix.DownloadTicket
import app.evterix.data.evterix.FailDownload
import app.evterix.data.evterix.GatewayApi
import app.evterix.data.local.InstalledRom
import app.evterix.data.local.InstalledRomDao
import app.evterix.data.repo.LibraryRepository
import app.evterix.storage.RomStorage
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException

/**
 * Downloads a ROM through a gateway-issued download ticket, resuming a partial
 * file with an HTTP Range request. On a 410 (link expired) one fresh ticket is
 * requested before giving up.
 */
@HiltWorker
class DownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val sessions: SessionStore,
    private val gateway: GatewayApi,
    private val library: LibraryRepository,
    private val storage: RomStorage,
    private val dao: InstalledRomDao,
    private val errors: DownloadErrors,
    client: OkHttpClient,
) : CoroutineWorker(context, params) {

    /** Derived client with a two-minute read timeout for large transfers. */
    private val http: OkHttpClient =
        client.newBuilder().readTimeout(2, TimeUnit.MINUTES).build()

    private val romId = inputData.getInt(KEY_ROM_ID, -1)
    private val serverUrl = inputData.getString(KEY_SERVER) ?: ""
    private var title = ""

    // Latest ticket, reported to the gateway as completed or failed (null if
    // no ticket was created yet).
    private var ticket: DownloadTicket? = null

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // These checks run before any ticket exists, so fail() has nothing to report to the
        // gateway.
        if (sessions.session(serverUrl) == null) return@withContext fail("Not signed in")
        if (!storage.hasAccess()) return@withContext fail("No storage access")

        // Metadata lookups are safe to retry: a transient network hiccup will
        // not fail the download before it has even started.
        val rom = try {
            library.rom(romId)
        } catch (e: IOException) {
            return@withContext retryOrFail(reason(e))
        }
        title = rom.title
        // Promotes the worker to the foreground before the long transfer, starting the bar at 0%.
        setForeground(foregroundInfo(0))

        val staging = storage.stagingDir()
        val tmp = File(staging, "${rom.id}.part")

        // HttpStatus and LinkExpired are both IOExceptions. Their specific handlers must stay
        // ahead of the generic IOException catch.
        try {
            var t = newTicket()
            try {
                download(Evterix.gatewayLink(t.url), tmp)
            } catch (e: LinkExpired) {
                // Link expired: request one more ticket.
                t = newTicket()
                // A second 410 throws LinkExpired again. Since it is an IOException, it lands in
                // the IOException catch below and is retried with the worker's backoff.
                download(Evterix.gatewayLink(t.url), tmp)
            }
        } catch (e: HttpStatus) {
            // Only retry transient server-side statuses; a permanent 4xx (404
            // "not available", 403, 401, ...) fails immediately without
            // burning all MAX_ATTEMPTS retries.
            return@withContext if (e.transient) {
                retryOrFail(httpReason(e.code))
            } else {
                fail(httpReason(e.code))
            }
        } catch (e: IOException) {
            return@withContext retryOrFail(reason(e))
        } catch (e: HttpException) {
            // Gateway calls report HTTP errors as HttpException.
            val code = e.code()
            // Wraps the gateway's status code in HttpStatus so both error paths share one
            // transient/permanent rule.
            return@withContext if (HttpStatus(code).transient) {
                retryOrFail(httpReason(code))
            } else {
                fail(httpReason(code))
            }
        }
        val bytes = tmp.length()

        // Multi-file sets arrive zipped and are extracted into their own
        // directory; single files are renamed into place.
        val finalFile = File(staging, rom.fsName)
        // Clears a file or extracted directory left by an earlier attempt, so the rename or unzip
        // starts clean.
        finalFile.deleteRecursively()

        if (rom.hasMultipleFiles) {
            try {
                unzip(tmp, finalFile)
            } catch (e: IOException) {
                // A zip that cannot be extracted is downloaded afresh on a retry.
                tmp.delete()
                return@withContext fail(e.message)
            }
            // The zip is removed only after extraction; single files are moved instead.
            tmp.delete()
        } else if (!tmp.renameTo(finalFile)) {
            return@withContext fail("Could not move file")
        }

        val destination = try {
            storage.install(rom.platformFsSlug, finalFile)
        } catch (e: IOException) {
            return@withContext fail(e.message)
        }

        // The previous row supplies play time and last-played, so reinstalling a ROM keeps its
        // stats.
        val prev = dao.get(serverUrl, rom.id)
        dao.upsert(
            InstalledRom(
                serverUrl = serverUrl,
                romId = rom.id,
                platformId = rom.platformId,
                platformSlug = rom.platformSlug,
                platformName = rom.platformDisplayName ?: rom.platformSlug,
                name = rom.title,
                launchPath = destination.launchPath,
                launchUri = destination.launchUri,
                installPath = destination.installPath,
                sizeBytes = rom.fsSizeBytes,
                coverUrl = library.coverUrl(rom, true),
                summary = rom.summary,
                regions = rom.regions.joinToString().takeIf { it.isNotEmpty() },
                installedAt = System.currentTimeMillis(),
                lastPlayedAt = prev?.lastPlayedAt,
                playSeconds = prev?.playSeconds ?: 0L,
                titleId = rom.titleId?.takeIf { it.isNotBlank() },
                steamId = rom.steamId,
            ),
        )

        // Reports only the latest ticket. A failure to report does not undo a finished install.
        val t = ticket
        if (t != null) {
            runCatching { gateway.completeDownload(t.downloadId, CompleteDownload(bytes)) }
        }
        // Clears any retry reason published by an earlier attempt.
        errors.set(romId, null)
        Result.success()
    }

    /** Creates a fresh gateway ticket and remembers it for failure reporting. */
    private suspend fun newTicket(): DownloadTicket {
        val created = gateway.createDownload(romId)
        ticket = created
        return created
    }

    /** Maps thrown transfer exceptions to human-facing reason text. */
    private fun reason(e: IOException): String = when (e) {
        is ConnectException, is UnknownHostException, is NoRouteToHostException ->
            applicationContext.getString(R.string.download_err_unreachable)
        is SocketTimeoutException ->
            applicationContext.getString(R.string.download_err_timeout)
        else -> e.message ?: e.javaClass.simpleName
    }

    /**
     * Retries until [MAX_ATTEMPTS] runs have been made, then falls through to
     * [fail]. While a retry is pending, the reason is published through
     * [errors].
     */
    private suspend fun retryOrFail(reason: String): Result {
        // runAttemptCount is 0 on the first run. With MAX_ATTEMPTS = 5, runs 0–4 retry and the
        // sixth run fails.
        return if (runAttemptCount < MAX_ATTEMPTS) {
            errors.set(romId, reason)
            Result.retry()
        } else {
            fail(reason)
        }
    }

    // Clears the pending error, reports the current ticket (if any) as failed
    // with the message truncated to 500 chars, and returns failure with the
    // message as output data.
    private suspend fun fail(message: String?): Result {
        errors.set(romId, null)
        val t = ticket
        if (t != null) {
            runCatching {
                // The message is capped at 500 characters before it is sent to the gateway.
                // Reporting errors are swallowed so they cannot change the result.
                gateway.failDownload(t.downloadId, FailDownload((message ?: "unknown").take(500)))
            }
        }
        return Result.failure(workDataOf(KEY_ERROR to (message ?: "Unknown error")))
    }

    /** Human-facing text for an HTTP status code. */
    private fun httpReason(code: Int): String = when (code) {
        404 -> applicationContext.getString(R.string.download_err_unavailable)
        401 -> applicationContext.getString(R.string.download_err_auth)
        in 500..599 -> applicationContext.getString(R.string.download_err_server, code)
        else -> "HTTP $code"
    }

    private suspend fun download(url: String, out: File) {
        // A `.part` file left by an earlier run is resumed from its current length instead of
        // downloaded again.
        val existing = if (out.exists()) out.length() else 0L
        val request = Request.Builder()
            .url(url)
            .apply { if (existing > 0) header("Range", "bytes=$existing-") }
            .build()

        http.newCall(request).execute().use { response ->
            // 410 Gone: the ticket's link has expired; the caller retries once
            // with a fresh ticket.
            if (response.code == 410) throw LinkExpired()
            // 416 with the file's length equal to the part's: an earlier run got the whole file.
            if (response.code == 416 && response.header("Content-Range") == "bytes */$existing") return
            if (!response.isSuccessful) throw HttpStatus(response.code)
            // A 206 means the server honoured the Range header, so new bytes are appended. A 200
            // means the full body was sent, so the file is rewritten from the start (append =
            // false) and counting restarts at 0.
            val resume = response.code == 206
            val body = response.body ?: throw IOException("Empty body")
            val total = when {
                body.contentLength() < 0 -> -1L
                // For a 206 the body length covers only the remaining bytes. 300 bytes on disk
                // plus a 700-byte body gives a total of 1000.
                resume -> body.contentLength() + existing
                else -> body.contentLength()
            }
            var read = if (resume) existing else 0L

            var lastPct = -1
            FileOutputStream(out, resume).use { fos ->
                body.byteStream().use { input ->
                    val buffer = ByteArray(256 * 1024)
                    while (true) {
                        // Checks for cancellation once per 256 KiB chunk. The partial file is kept
                        // so a later run can resume it.
                        currentCoroutineContext().ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        fos.write(buffer, 0, n)
                        read += n
                        // Integer percentage of the full file: 512 KiB read of a 2 MiB total gives
                        // 25. When the length is unknown, it stays -1, which the notification
                        // shows as an indeterminate bar.
                        val pct = if (total > 0) ((read * 100) / total).toInt() else -1
                        // Progress and the notification are only pushed when the percentage
                        // changes. That caps updates at about 101 per file, and at one when the
                        // total is unknown.
                        if (pct != lastPct) {
                            lastPct = pct
                            setProgress(workDataOf(KEY_PROGRESS to pct, KEY_BYTES to read, KEY_TOTAL to total))
                            setForeground(foregroundInfo(pct))
                        }
                    }
                }
            }
            // A truncated read (connection dropped mid-file) must not be
            // taken for a complete download.
            if (total > 0 && read != total) throw IOException("Incomplete download ($read/$total)")
        }
    }

    private fun unzip(zip: File, target: File) {
        target.mkdirs()
        // The trailing separator stops a sibling such as `roms-x` from passing the prefix check
        // for `roms`.
        val canonicalRoot = target.canonicalPath + File.separator
        zip.inputStream().buffered().let { ZipInputStream(it) }.use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                // Zip-slip guard: every extracted file must stay under [target].
                val outFile = File(target, entry.name)
                if (!outFile.canonicalPath.startsWith(canonicalRoot)) {
                    throw IOException("Bad zip entry: ${entry.name}")
                }
                if (entry.isDirectory) {
                    outFile.mkdirs()
                } else {
                    outFile.parentFile?.mkdirs()
                    outFile.outputStream().use { zis.copyTo(it) }
                }
                entry = zis.nextEntry
            }
        }
    }

    private fun foregroundInfo(pct: Int): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(applicationContext.getString(R.string.download_notification, title))
            .setProgress(100, pct.coerceAtLeast(0), pct < 0)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q, a foreground worker must declare its service type. The ROM id is the
            // notification id, so each ROM gets its own notification.
            ForegroundInfo(romId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(romId, notification)
        }
    }

    /** Non-success HTTP status returned by the download link. */
    private class HttpStatus(val code: Int) : IOException("HTTP $code") {
        /** Server-side/throttling statuses a later retry can plausibly fix. */
        val transient: Boolean get() = code >= 500 || code == 408 || code == 429
    }

    /** The download link answered 410 Gone. */
    private class LinkExpired : IOException("Download link expired")

    companion object {
        const val KEY_ROM_ID = "rom_id"
        const val KEY_SERVER = "server_url"
        const val KEY_PROGRESS = "progress"
        const val KEY_BYTES = "bytes"
        const val KEY_TOTAL = "total"
        const val KEY_ERROR = "error"
        const val CHANNEL_ID = "downloads"

        // Retry limit for transient failures.
        private const val MAX_ATTEMPTS = 5

        fun createChannel(context: Context) {
            val nm = context.getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.download_channel),
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
    }
}

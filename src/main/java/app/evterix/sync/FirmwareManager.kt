/*
 * Compares the firmware files the gateway lists for a platform with the files under RetroArch's
 * system directory, and downloads the ones that are absent. list resolves each file name under
 * that directory and drops any name that would land outside it. It then marks each remaining entry
 * as Missing, Different (size or MD5 mismatch) or Installed. installMissing calls list and then
 * install for each Missing item, adding up the 1 that each install returns. install streams the
 * download into a hidden temp file next to the target and then renames it into place.
 */
package app.evterix.sync

import android.os.Environment
import app.evterix.data.evterix.Evterix
import app.evterix.data.evterix.GatewayApi
import app.evterix.data.remote.FirmwareDto
import app.evterix.launcher.RetroArch
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class FirmwareManager @Inject constructor(
    private val gateway: GatewayApi,
    private val client: OkHttpClient,
) {
    /**
     * Recomputed on every read from the external storage root.
     */
    private val systemDir: File
        get() = RetroArch.Paths.detect(Environment.getExternalStorageDirectory(), "com.retroarch").system

    suspend fun list(platformId: Int): List<FirmwareItem> = withContext(Dispatchers.IO) {
        // Read once so that every entry in one call resolves against the same directory.
        val dir = systemDir
        gateway.firmware(platformId).mapNotNull { fw ->
            val dto = FirmwareDto(fw.id, platformId, fw.fileName, fw.size, fw.md5, fw.verified)
            // An entry whose name escapes the directory is skipped, not reported.
            val target = fileUnder(dir, fw.fileName) ?: return@mapNotNull null
            val status = when {
                !target.exists() -> FirmwareStatus.Missing
                // Size is checked first, so the file's MD5 is only computed when the sizes match.
                // A null md5 with a matching size counts as Installed.
                target.length() != fw.size -> FirmwareStatus.Different
                fw.md5 != null && !SaveHashing.md5(target).equals(fw.md5, ignoreCase = true) -> FirmwareStatus.Different
                else -> FirmwareStatus.Installed
            }
            FirmwareItem(dto, target, status, Evterix.gatewayLink(fw.url))
        }
    }

    /** Downloads missing firmware for [platformId] into RetroArch system/. */
    suspend fun installMissing(platformId: Int): Int = withContext(Dispatchers.IO) {
        var n = 0
        for (item in list(platformId).filter { it.status == FirmwareStatus.Missing }) {
            n += install(item)
        }
        n
    }

    /** Downloads one firmware file into place, replacing a file with other content; returns 1. */
    suspend fun install(item: FirmwareItem): Int = withContext(Dispatchers.IO) {
        item.target.parentFile?.mkdirs()
        // For example, target "bios.bin" downloads to ".bios.bin.tmp" in the same directory, so
        // the rename never crosses directories.
        val tmp = File(item.target.parentFile, ".${item.target.name}.tmp")
        client.newCall(Request.Builder().url(item.url).build()).execute().use { res ->
            if (!res.isSuccessful) throw IOException("HTTP ${res.code} for ${item.firmware.fileName}")
            tmp.outputStream().use { res.body!!.byteStream().copyTo(it) }
        }
        // A failed rename throws instead of returning 1.
        if (!tmp.renameTo(item.target)) throw IOException("Could not install ${item.firmware.fileName}")
        1
    }

    /** Resolves [name] under [dir], or null if it would land outside [dir]. */
    private fun fileUnder(dir: File, name: String): File? {
        val target = File(dir, name)
        val base = dir.canonicalFile
        val resolved = target.canonicalFile
        // Appending the separator rejects the directory itself and any sibling that shares its
        // prefix, such as "/x/system2/a" against base "/x/system". The unresolved target is
        // returned.
        return if (resolved.path.startsWith(base.path + File.separator)) target else null
    }
}

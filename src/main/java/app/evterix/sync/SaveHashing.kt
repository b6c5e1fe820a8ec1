package app.evterix.sync

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.zip.ZipFile

/**
 * File-level hashing and download installation that is not tied to any one
 * emulator backend.
 */
object SaveHashing {
    /** MD5 of a local file, streamed so a large save is never held in memory. */
    fun md5(file: File): String = md5Stream { read -> FileInputStream(file).use(read) }

    /** MD5 a ZIP *entry's content*, not the archive file — entry content is
     *  deterministic while the archive's own bytes would vary with entry
     *  order. Each entry is streamed, never extracted. The resulting digest
     *  is then fingerprinted across all entries (sorted by name) into one
     *  stable string, so two polls of an unchanged archive always compare
     *  equal. */
    fun zipContentHash(zip: File): String {
        // Directories carry no content and are skipped; sorting by name makes the result
        // independent of stored order.
        val entryDigests = ZipFile(zip).use { z ->
            z.entries().toList()
                .filterNot { it.isDirectory }
                .sortedBy { it.name }
                .map { entry ->
                    val h = md5Stream { read -> z.getInputStream(entry).use(read) }
                    "${entry.name}:$h"
                }
        }
        // E.g. entries b.srm then a.srm are joined as "a.srm:<md5>\nb.srm:<md5>", so renaming an
        // entry changes the hash even if its bytes do not.
        return MessageDigest.getInstance("MD5")
            .digest(entryDigests.joinToString("\n").toByteArray())
            .hex()
    }

    /** Write a downloaded save over [target], first handing whatever it
     *  replaces to [backup]. The download is copied to a temporary file
     *  beside the target and renamed into place, so the game never reads a
     *  half-written save. If the rename is refused, the target is deleted
     *  and the rename retried. */
    fun replaceFile(target: File, downloaded: File, backup: (File) -> Unit) {
        target.parentFile?.mkdirs()
        // The backup is taken before anything is written, so the old save is captured intact.
        if (target.exists()) backup(target)
        // The temp file sits in the target's own directory so the rename stays within one
        // filesystem.
        val tmp = File(target.parentFile, ".${target.name}.tmp")
        // Overwriting clears a temp file left behind by an earlier interrupted install.
        downloaded.copyTo(tmp, overwrite = true)
        // Where a rename onto an existing file is refused, deleting the target lets the second
        // attempt go through.
        if (!tmp.renameTo(target)) {
            target.delete()
            tmp.renameTo(target)
        }
    }

    /** MD5 of whatever is streamed through [open] — a local file or a ZIP
     *  entry alike. */
    private fun md5Stream(open: ((InputStream) -> Unit) -> Unit): String {
        val md = MessageDigest.getInstance("MD5")
        open { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        return md.digest().hex()
    }

    /**
     * Two lowercase hex digits per byte, so a 16-byte MD5 yields 32 characters; a byte of -1
     * prints as ff.
     */
    private fun ByteArray.hex(): String = joinToString("") { "%02x".format(it) }
}

package app.evterix.sync

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * A save that is a *set of top-level entries* under [root] selected by
 * [match] (by entry name).
 *
 * It travels as **one zip blob**: the matching files are enumerated
 * recursively (deterministically sorted, so the bytes are stable),
 * zipped with **zero entry timestamps** (so an untouched save zips to
 * identical bytes), hashed ([SaveHashing.zipContentHash]), and on install
 * exploded back to the original layout. mtime = the newest of the
 * matching files.
 */
class MatchingEntriesSaveTarget(
    override val emulator: String,
    private val root: File,
    private val bundleName: String,
    private val scratch: File,
    private val match: (entryName: String) -> Boolean,
) : SaveTarget {

    // The top-level entries that belong to this title, sorted by name.
    private fun entries(): List<File> =
        root.listFiles()?.filter { match(it.name) }?.sortedBy { it.name } ?: emptyList()

    // Every file across those entries (recursively). Drives mtime + zip.
    private fun files(): List<File> =
        entries().flatMap { e -> e.walkTopDown().filter { it.isFile } }

    /**
     * Zip the matching entries into scratch for hashing/upload, or null when
     * none exist. Sorted deterministic order + entries stamped at epoch-0
     * make the bytes a function of *content*, not timestamps.
     */
    @Throws(IOException::class)
    override fun localFile(): File? {
        // Sorting by the forward-slash path gives the same entry order on every platform.
        val files = files().sortedBy { it.relativeTo(root).invariantSeparatorsPath }
        // Matching entries holding only empty folders also count as no save.
        if (files.isEmpty()) return null
        scratch.mkdirs()
        val out = File(scratch, "$bundleName.zip")
        ZipOutputStream(BufferedOutputStream(out.outputStream())).use { zos ->
            for (f in files) {
                // Epoch-0 timestamps keep unchanged content zipping to identical bytes.
                val entry = ZipEntry(f.relativeTo(root).invariantSeparatorsPath).apply { time = 0L }
                zos.putNextEntry(entry)
                f.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
        return out
    }

    // Hash of the zip's member contents, via SaveHashing.
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun contentHash(file: File): String = SaveHashing.zipContentHash(file)

    // Newest matching file, or the given file's own mtime when none exist.
    override fun lastModified(file: File): Long =
        files().maxOfOrNull { it.lastModified() } ?: file.lastModified()

    // Back up the live set (as a zip), remove the matching entries, then
    // explode the downloaded zip back to the original layout — a full slot
    // replace, not a merge.
    @Throws(IOException::class)
    override fun install(downloaded: File, backup: (File) -> Unit) {
        // Back up before deleting, since the live set cannot be rebuilt afterwards.
        localFile()?.let(backup)
        // Only the matching entries are removed, so other titles sharing root stay untouched.
        entries().forEach { it.deleteRecursively() }
        root.mkdirs()
        // The trailing separator makes a sibling such as "saves2" fail the prefix test against
        // "saves", so only paths inside root pass.
        val rootCanonical = root.canonicalPath + File.separator
        ZipInputStream(BufferedInputStream(downloaded.inputStream())).use { zis ->
            while (true) {
                val e = zis.nextEntry ?: break
                val out = File(root, e.name)
                // A crafted entry must not escape the save folder.
                if (!out.canonicalPath.startsWith(rootCanonical)) throw IOException("Bad zip entry: ${e.name}")
                if (e.isDirectory) {
                    out.mkdirs()
                } else {
                    // Zips made by localFile hold only file entries, so parent folders must be
                    // created here.
                    out.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry.
                    out.outputStream().use { zis.copyTo(it) }
                }
            }
        }
    }
}

package app.evterix.sync

import android.os.RemoteException
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * Backend-neutral surface for one ROM's save: where it lives, how it changes,
 * what it hashes to, and how to put a downloaded version in place.
 */
interface SaveTarget {
    /** Human-readable emulator name. */
    val emulator: String

    /** The save file on disk, or null when the game has never been saved.
     *  A target that must reach across the filesystem materialises its save
     *  somewhere reachable here. May throw, e.g. an IOException from a failed
     *  pull. */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    fun localFile(): File?

    /** Content hash of a save file (local or downloaded) for comparisons.
     *  Defaults to MD5; targets may override it to hash differently. */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun contentHash(file: File): String = SaveHashing.md5(file)

    /** A timestamp for freshness comparison. Defaults to file mtime. */
    fun lastModified(file: File): Long = file.lastModified()

    /** Write a downloaded save into place, first handing any existing file to
     *  [backup] so an unwanted write loses nothing. */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    fun install(downloaded: File, backup: (File) -> Unit)
}

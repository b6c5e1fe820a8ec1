package app.evterix.sync

import android.os.RemoteException
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * A [SaveTarget] whose save lives in another app's private storage. Before
 * [inner] reads or installs, the private directory is pulled into [mirror];
 * after an install, the mirror is pushed back. A failed pull or push throws
 * rather than leaving the mirror and private storage silently diverged.
 */
class PrivateMirroredTarget(
    private val inner: SaveTarget,
    private val privateDir: String,
    private val mirror: File,
    private val dirs: PrivateDirs,
    private val match: (String) -> Boolean,
) : SaveTarget {
    override val emulator: String get() = inner.emulator

    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    override fun localFile(): File? {
        // Pull before every read so the inner target sees the current private save, not a stale
        // mirror.
        if (!dirs.pull(privateDir, mirror, match)) {
            throw IOException("Private storage unavailable")
        }
        return inner.localFile()
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun contentHash(file: File): String = inner.contentHash(file)

    override fun lastModified(file: File): Long = inner.lastModified(file)

    @Throws(RemoteException::class, IOException::class, InterruptedException::class)
    override fun install(downloaded: File, backup: (File) -> Unit) {
        // Pull again first so the backup taken inside the inner install holds the current private
        // save.
        if (!dirs.pull(privateDir, mirror, match)) {
            throw IOException("Private storage unavailable")
        }
        inner.install(downloaded, backup)
        // The push runs only after the inner install returns; if that throws, private storage is
        // left untouched.
        if (!dirs.push(mirror, privateDir, match)) {
            throw IOException("Private storage unavailable")
        }
    }
}

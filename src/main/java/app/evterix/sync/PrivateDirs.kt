package app.evterix.sync

import android.os.RemoteException
import java.io.File

/** Access to directories in another app's private storage, as used by
 *  [PrivateMirroredTarget]. */
interface PrivateDirs {
    fun isAvailable(): Boolean
    fun isDirectory(path: String): Boolean
    fun list(dir: String): List<String>

    /**
     * A false result means nothing was copied; callers treat it as storage being unavailable.
     */
    @Throws(RemoteException::class, InterruptedException::class)
    fun pull(privateDir: String, mirror: File, match: (String) -> Boolean): Boolean

    @Throws(RemoteException::class, InterruptedException::class)
    fun push(mirror: File, privateDir: String, match: (String) -> Boolean): Boolean

    fun readText(path: String): String?
}

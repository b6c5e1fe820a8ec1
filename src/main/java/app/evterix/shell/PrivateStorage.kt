package app.evterix.shell

import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log
import app.evterix.BuildConfig
import app.evterix.sync.PrivateDirs
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import rikka.shizuku.Shizuku

/**
 * The Shizuku-backed private-storage shell: reads/writes app-private dirs by delegating the
 * actual file op to a shell-UID [IShellService] bound into Shizuku's shell process. Calls return
 * false/empty/null when Shizuku isn't running or permission is denied.
 */
@Singleton
class PrivateStorage @Inject constructor() : PrivateDirs {

    /** True when Shizuku's binder is reachable, the server is v11 or newer, AND we hold the
     * Shizuku permission. */
    override fun isAvailable(): Boolean = try {
        Shizuku.pingBinder() && !Shizuku.isPreV11() &&
            Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
    } catch (_: Throwable) {
        false
    }

    /** Shizuku's binder is up, even if we're permission-less. */
    fun isRunning(): Boolean = try {
        Shizuku.pingBinder()
    } catch (_: Throwable) {
        false
    }

    /** Fire the Shizuku permission dialog when Shizuku's binder is up. */
    fun requestPermission() {
        try {
            if (Shizuku.pingBinder()) Shizuku.requestPermission(REQUEST_CODE)
        } catch (_: Throwable) {
            // failures are ignored
        }
    }

    @Volatile private var service: IShellService? = null
    private val lock = Any()

    /** Bind the shell-UID service on first use (cached while its binder is alive); null when
     * unavailable, when the bind fails, or when it doesn't connect within the timeout. */
    private fun shell(): IShellService? {
        // Fast path without the lock. A cached service is reused only while its binder is still
        // alive.
        service?.takeIf { it.asBinder().isBinderAlive }?.let { return it }
        if (!isAvailable()) return null
        synchronized(lock) {
            // Checked again under the lock so concurrent callers bind only once.
            service?.takeIf { it.asBinder().isBinderAlive }?.let { return it }
            val latch = CountDownLatch(1)
            val conn = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    service = binder?.let { IShellService.Stub.asInterface(it) }
                    latch.countDown()
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    // Clearing the service makes the next shell() call bind again.
                    service = null
                }
            }
            val args = Shizuku.UserServiceArgs(
                ComponentName(BuildConfig.APPLICATION_ID, ShellService::class.java.name),
            )
                .daemon(false)
                .processNameSuffix("shell")
                .debuggable(BuildConfig.DEBUG)
                .version(2)
            try {
                Shizuku.bindUserService(args, conn)
            } catch (t: Throwable) {
                Log.w(TAG, "bind failed", t)
                return null
            }
            // The result of the wait is ignored. If no connection arrives within 5 seconds,
            // service is still null and null is returned.
            latch.await(5, TimeUnit.SECONDS)
            return service
        }
    }

    /** Whether [path] exists on the device's private storage via the shell UID. */
    fun exists(path: String): Boolean = shell()?.exec(arrayOf("test", "-e", path)) == 0

    override fun isDirectory(path: String): Boolean = shell()?.exec(arrayOf("test", "-d", path)) == 0

    override fun list(dir: String): List<String> {
        val out = shell()?.execOutput(arrayOf("ls", "-1A", dir)) ?: return emptyList()
        // ShellService merges stderr into the output, so error lines from ls are dropped here.
        return out.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("ls:") }
    }

    override fun readText(path: String): String? {
        // Checked first because cat's error text would otherwise come back as the file's contents.
        if (!exists(path)) return null
        return shell()?.execOutput(arrayOf("cat", path))
    }

    private companion object {
        const val TAG = "PrivateStorage"
        const val REQUEST_CODE = 7301
        /** `uid:gid` as `stat -c %u:%g` prints it. */
        val OWNER = Regex("^\\d+:\\d+$")
    }

    override fun pull(privateDir: String, mirror: File, match: (String) -> Boolean): Boolean {
        val sh = shell() ?: return false
        // The mirror is wiped first so it ends up holding only the entries matched by this pull.
        sh.exec(arrayOf("rm", "-rf", mirror.absolutePath))
        sh.exec(arrayOf("mkdir", "-p", mirror.absolutePath))
        list(privateDir).filter { match(it) }.forEach {
            sh.exec(arrayOf("cp", "-a", "$privateDir/$it", "${mirror.absolutePath}/$it"))
        }
        return true
    }

    override fun push(mirror: File, privateDir: String, match: (String) -> Boolean): Boolean {
        val sh = shell() ?: return false
        sh.exec(arrayOf("mkdir", "-p", privateDir))
        // Matching entries are removed before copying, so entries missing from the mirror do not
        // survive the push.
        list(privateDir).filter { match(it) }.forEach { sh.exec(arrayOf("rm", "-rf", "$privateDir/$it")) }
        // Capture the dir's owner *before* cp, then `chown -R` the copies to it so they aren't
        // left shell-owned.
        val owner = sh.execOutput(arrayOf("stat", "-c", "%u:%g", privateDir)).trim()
        // mirror.list() is null when the mirror is not a readable directory. Nothing is copied
        // then, yet true is still returned.
        mirror.list().orEmpty().filter { match(it) }.forEach { n ->
            sh.exec(arrayOf("cp", "-a", "${mirror.absolutePath}/$n", "$privateDir/$n"))
            // If stat failed, its output is error text rather than uid:gid, so chown is skipped.
            if (OWNER.matches(owner)) sh.exec(arrayOf("chown", "-R", owner, "$privateDir/$n"))
        }
        return true
    }
}

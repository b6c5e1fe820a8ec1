package app.evterix.storage

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings

import androidx.core.net.toUri

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plain files under one base directory on shared storage:
 * `<external storage>/Evterix/ROMs/<platformFsSlug>/...`.
 *
 * Needs the all-files-access special permission on Android 11+, and
 * WRITE_EXTERNAL_STORAGE below that. The path is fixed by the app, not chosen
 * by the user.
 */
class SharedRomStorage(private val context: Context) : RomStorage {

  /**
   * Getters, so the external storage directory is looked up again on every access.
   */
  private val base: File get() = File(Environment.getExternalStorageDirectory(), "Evterix")
  private val root: File get() = File(base, "ROMs")

  /** Fixed app-chosen location — no folder picker is ever needed. */
  override val needsFolderPick: Boolean = false

  override fun hasAccess(): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
    else context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

  override fun accessIntent(): Intent =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      Intent(
        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
        "package:${context.packageName}".toUri(),
      )
    else
      Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:${context.packageName}".toUri())

  override fun freeBytes(): Long = Environment.getExternalStorageDirectory().usableSpace

  /**
   * Staging sits under base beside root, keeping both on one filesystem so renameTo can move
   * rather than copy.
   */
  override fun stagingDir(): File = File(base, ".staging").apply { mkdirs() }

  override suspend fun install(platformFsSlug: String, staged: File): StoredRom =
    withContext(Dispatchers.IO) {
      val platformDir = File(root, platformFsSlug).apply { mkdirs() }
      val target = File(platformDir, staged.name)
      // Clears an earlier install of the same name so the rename doesn't collide with it; a failed
      // move still loses that old copy.
      target.deleteRecursively()
      if (!staged.renameTo(target)) {
        // Staging is under base and the platform dir is a peer, so both are on
        // the same filesystem. If the move still fails, fail rather than copy.
        throw IOException("Could not move ${staged.name}")
      }
      StoredRom(
        launchPath = LaunchFiles.pick(target).absolutePath,
        launchUri = null, // a file path, not a content uri
        installPath = target.absolutePath,
      )
    }

  override suspend fun delete(installPath: String): Unit =
    withContext(Dispatchers.IO) {
      // Only delete paths that resolve to something under root.
      val target = File(installPath)
      // Appending the separator excludes root itself and siblings like a ROMs2 directory sharing
      // the prefix; canonical paths resolve .. and symlinks first.
      if (!target.canonicalPath.startsWith(root.canonicalPath + File.separator)) return@withContext
      target.deleteRecursively()
    }

  override fun describeLocation(): String = root.absolutePath
}

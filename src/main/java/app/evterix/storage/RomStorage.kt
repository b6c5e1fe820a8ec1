package app.evterix.storage

import android.content.Intent

import java.io.File

/**
 * Abstraction over where ROMs physically live on this device.
 *
 * ROMs are plain files under one base directory, so callers work with
 * ordinary [File]s. Installs move files via [File.renameTo], and the launch
 * path is a real absolute path the emulator can open directly.
 *
 * [SharedRomStorage] is the backend: a fixed directory on shared storage that
 * needs the all-files-access special permission on Android 11+.
 */
interface RomStorage {
  /** Cheap check suitable at launch time: does the app currently have enough
   * access (permission) to read/write arbitrary paths under the ROM base? */
  fun hasAccess(): Boolean

  /**
   * True when the user must pick a folder before installs can proceed. False
   * for backends that use a fixed, app-chosen location (e.g. `/sdcard/Evterix`),
   * so callers can bail with a clear message instead of firing an intent that
   * can't help.
   */
  val needsFolderPick: Boolean

  /** Intent the UI should launch to request access. For [SharedRomStorage] it's
   * the all-files-access settings page. */
  fun accessIntent(): Intent

  /** Where the unzipper should stage extracted files before we move them into
   * their final platform sub-dir. Must be on the same filesystem as the ROM
   * base so [File.renameTo] works. */
  fun stagingDir(): File

  /**
   * Move the already-extracted (possibly archived-unpacked) ROM from [staged]
   * into `<platformFsSlug>/` under the base directory, returning the launchable
   * path. The implementation resolves multi-disc m3u if one exists in the set.
   */
  suspend fun install(platformFsSlug: String, staged: File): StoredRom

  /** Delete an already-installed ROM by its install path. */
  suspend fun delete(installPath: String)

  /** Human-readable description for the Settings screen. */
  fun describeLocation(): String

  /** Free bytes on the volume ROMs are stored on. */
  fun freeBytes(): Long
}

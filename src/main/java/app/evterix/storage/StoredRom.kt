package app.evterix.storage

/**
 * Outcome of [RomStorage.install]. Callers store this so they don't need to
 * know which storage backend is active.
 */
data class StoredRom(
  /** A real filesystem path the emulator opens directly ([SharedRomStorage]). */
  val launchPath: String,
  /** Content uri to launch from; [SharedRomStorage] leaves it null. */
  val launchUri: String?,
  /** What was moved into place under the ROM root; the unit [RomStorage.delete]
   * works against. */
  val installPath: String,
)

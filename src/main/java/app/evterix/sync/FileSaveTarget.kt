package app.evterix.sync

import java.io.File

/** Whole-file emulators: a save at a known path. */
class FileSaveTarget(override val emulator: String, private val path: File) : SaveTarget {
    /**
     * Null unless the path exists as a regular file.
     */
    override fun localFile(): File? = path.takeIf(File::isFile)

    override fun install(downloaded: File, backup: (File) -> Unit) =
        SaveHashing.replaceFile(path, downloaded, backup)
}

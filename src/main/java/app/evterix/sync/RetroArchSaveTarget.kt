package app.evterix.sync

import java.io.File

/**
 * A [SaveTarget] for one libretro/RetroArch core, locating the save through
 * the core's paths.
 */
class RetroArchSaveTarget(
    val core: CoreContext,
    val baseName: String,
) : SaveTarget {

    override val emulator: String get() = core.coreId

    override fun localFile(): File? = core.paths.findSave(baseName)

    /**
     * An existing save is overwritten where it was found; otherwise the core's default path for
     * this base name is used.
     */
    override fun install(downloaded: File, backup: (File) -> Unit) =
        SaveHashing.replaceFile(localFile() ?: core.paths.saveTarget(baseName, core.coreId), downloaded, backup)
}

package app.evterix.sync

import app.evterix.launcher.RetroArch

/** Package, core id and RetroArch paths of an emulator core. */
data class CoreContext(
    val packageName: String,
    val coreId: String,
    val paths: RetroArch.Paths,
)

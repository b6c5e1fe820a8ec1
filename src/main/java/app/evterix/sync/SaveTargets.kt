/*
 * Turns a launched game's emulator package, core id, launch file, title id and platform slug into
 * a SaveResolution that holds either a SaveTarget or an UnsupportedSaves reason. An empty
 * SaveResolution, with neither, means nothing applies. RetroArch packages are checked first. Other
 * packages are chosen by exact package name. Some emulators keep saves on shared external storage
 * and are read straight from there. Others keep them in another app's private Android/data folder,
 * which is reached only through PrivateDirs and copied into a mirror under scratch by
 * privateResolution.
 */
package app.evterix.sync

import app.evterix.launcher.RetroArch
import java.io.File

/** Which [SaveTarget] builds for a launched game. The platform slug is
 * consulted only for Dolphin, to pick the GC-vs-Wii memory-card/title folders. */
object SaveTargets {
    /**
     * Any slug outside this set makes Dolphin take the Wii title-folder path.
     */
    private val GC_SLUGS = setOf("ngc", "gc", "gamecube")

    fun resolve(
        packageName: String?,
        coreId: String?,
        launchFile: File,
        titleId: String?,
        platformSlug: String,
        externalRoot: File,
        scratch: File,
        dirs: PrivateDirs?,
    ): SaveResolution {
        // Feeds both the RetroArch target and the DraStic file name; for example, "Zelda.nds"
        // gives "Zelda" and so DraStic/backup/Zelda.dsv.
        val base = launchFile.nameWithoutExtension
        val data = "${externalRoot.absolutePath}/Android/data"
        if (packageName in RetroArch.PACKAGES) {
            // A RetroArch launch without a core id gets an empty resolution, not an unsupported
            // reason.
            if (coreId == null) {
                return SaveResolution()
            }
            val paths = RetroArch.Paths.detect(externalRoot, packageName!!)
            val ctx = CoreContext(packageName, coreId, paths)
            return okResolution(RetroArchSaveTarget(ctx, base))
        }
        val isGc = platformSlug in GC_SLUGS
        // A null package also yields an empty resolution; from here on packageName is smart-cast
        // to non-null.
        if (packageName == null) {
            return SaveResolution()
        }
        return when (packageName) {
            "org.ppsspp.ppssppgold", "org.ppsspp.ppsspp" -> {
                // Each title's saves sit in folders named after its disc id.
                if (titleId.isNullOrBlank()) {
                    noResolution(UnsupportedSaves.MissingGameId)
                } else {
                    // Folders are matched by case-insensitive prefix, so titleId "ULUS10041" takes
                    // "ulus10041DATA00".
                    okResolution(
                        MatchingEntriesSaveTarget(
                            "ppsspp",
                            File(externalRoot, "PSP/SAVEDATA"),
                            titleId,
                            scratch,
                        ) { it.startsWith(titleId, ignoreCase = true) },
                    )
                }
            }

            "com.dsemu.drastic" -> {
                okResolution(FileSaveTarget("drastic", File(externalRoot, "DraStic/backup/$base.dsv")))
            }

            "xyz.aethersx2.android" -> {
                // Shizuku access is checked before the game id, so a launch lacking both reports
                // PrivateStorageNeedsShizuku.
                if (dirs == null || !dirs.isAvailable()) {
                    noResolution(UnsupportedSaves.PrivateStorageNeedsShizuku)
                } else if (titleId.isNullOrBlank()) {
                    noResolution(UnsupportedSaves.MissingGameId)
                } else {
                    // A path string inside another app's private folder, read only through dirs
                    // and never through File.
                    val cards = "$data/$packageName/files/memcards"
                    // Only a folder-type memory card keeps per-game saves apart.
                    val folderCard = dirs.list(cards)
                        .filter { it.endsWith(".ps2", ignoreCase = true) }
                        .firstOrNull { dirs.isDirectory("$cards/$it") }
                    // If no ".ps2" entry is a directory, only file-type cards exist, so saves are
                    // reported as shared.
                    if (folderCard == null) {
                        noResolution(UnsupportedSaves.SharedMemoryCard)
                    } else {
                        val match: (String) -> Boolean = { GameIds.ps2SaveMatches(it, titleId) }
                        // The inner target works on this scratch copy, while PrivateMirroredTarget
                        // moves the entries that pass match between it and the real card folder.
                        val mirror = File(scratch, "mirror/$packageName")
                        val target = MatchingEntriesSaveTarget("aethersx2", mirror, titleId, scratch, match)
                        okResolution(PrivateMirroredTarget(target, "$cards/$folderCard", mirror, dirs, match))
                    }
                }
            }

            "com.flycast.emulator" -> {
                if (dirs == null || !dirs.isAvailable()) {
                    noResolution(UnsupportedSaves.PrivateStorageNeedsShizuku)
                } else {
                    // A missing or unreadable config becomes "", which never matches, so the game
                    // is treated as having per-game VMUs.
                    val cfg = dirs.readText("$data/$packageName/files/emu.cfg").orEmpty()
                    // Matches a whole line such as "PerGameVmu = no", in any case and with spaces
                    // around "="; the values no, false or 0 mean one VMU is shared.
                    val shared = Regex("(?m)^\\s*PerGameVmu\\s*=\\s*(no|false|0)\\s*$", RegexOption.IGNORE_CASE).containsMatchIn(cfg)
                    when {
                        shared -> { noResolution(UnsupportedSaves.SharedMemoryCard) }
                        titleId.isNullOrBlank() -> { noResolution(UnsupportedSaves.MissingGameId) }
                        else -> {
                            val name = GameIds.flycastVmuName(titleId)
                            // Only the single entry equal to name is mirrored from files/data.
                            privateResolution(dirs, scratch, data, packageName, "data", { FileSaveTarget("flycast", File(it, name)) }) { it == name }
                        }
                    }
                }
            }

            "org.dolphinemu.dolphinemu", "org.dolphinemu.mmjr" -> {
                // Returns from resolve itself when no code can be derived, skipping both the GC
                // and Wii branches.
                val code = GameIds.dolphinGameCode(titleId) ?: return noResolution(UnsupportedSaves.MissingGameId)
                val official = packageName == "org.dolphinemu.dolphinemu"
                if (isGc) {
                    val region = GameIds.dolphinRegion(code)
                    // Takes GCI files whose name holds the code between dashes, e.g.
                    // "01-GALE-SuperSmashBros.gci" for code "GALE".
                    val takeIt: (String) -> Boolean = { it.endsWith(".gci", ignoreCase = true) && it.contains("-$code-", ignoreCase = true) }
                    val folder = "GC/$region/Card A"
                    if (official) {
                        // Official Dolphin keeps its cards in private storage; the mmjr branch
                        // below reads mmjr-revamp on external storage directly.
                        privateResolution(dirs, scratch, data, packageName, folder, { MatchingEntriesSaveTarget("dolphin", it, code, scratch, takeIt) }, takeIt)
                    } else {
                        okResolution(MatchingEntriesSaveTarget("dolphin-mmjr", File(externalRoot, "mmjr-revamp/$folder"), code, scratch, takeIt))
                    }
                } else {
                    // Each Wii game's save is one folder under this title-type directory, chosen
                    // by exact case-insensitive name.
                    val folderName = GameIds.wiiTitleFolder(code)
                    val takeTitle: (String) -> Boolean = { it.equals(folderName, ignoreCase = true) }
                    val subdir = "Wii/title/00010000"
                    if (official) {
                        privateResolution(dirs, scratch, data, packageName, subdir, { MatchingEntriesSaveTarget("dolphin", it, folderName, scratch, takeTitle) }, takeTitle)
                    } else {
                        okResolution(MatchingEntriesSaveTarget("dolphin-mmjr", File(externalRoot, "mmjr-revamp/$subdir"), folderName, scratch, takeTitle))
                    }
                }
            }

            else -> {
                SaveResolution()
            }
        }
	}

	private fun okResolution(t: SaveTarget) = SaveResolution(target = t)

	private fun noResolution(r: UnsupportedSaves) = SaveResolution(unsupported = r)

	/** A mirror-backed target under another app's private data directory. Needs Shizuku; the concrete
	 * [SaveTarget] for the game is chosen by [inner], pointed at the mirror. */
	private fun privateResolution(
		dirs: PrivateDirs?,
		scratch: File,
		data: String,
		pkg: String,
		sub: String,
		inner: (File) -> SaveTarget,
		takeIt: (String) -> Boolean,
	): SaveResolution {
		// A null dirs is treated the same as unavailable access.
		if (dirs != null && dirs.isAvailable()) {
			val mirror = File(scratch, "mirror/$pkg")
			// The real source is data/pkg/files/sub; inner only ever sees the mirror path.
			return okResolution(PrivateMirroredTarget(inner(mirror), "$data/$pkg/files/$sub", mirror, dirs, takeIt))
		}
		return noResolution(UnsupportedSaves.PrivateStorageNeedsShizuku)
	}
}

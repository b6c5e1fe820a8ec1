package app.evterix.launcher

import java.io.File

object RetroArch {
    /** Known RetroArch package names. */
    val PACKAGES = setOf("com.retroarch", "com.retroarch.aarch64", "com.retroarch.ra32")

    fun isRetroArch(spec: LaunchSpec): Boolean = spec.component?.packageName in PACKAGES

    /** Core id from the "LIBRETRO" extra: full .so path → core name without _libretro. */
    fun coreId(spec: LaunchSpec): String? {
        if (!isRetroArch(spec)) return null
        val raw = spec.extras
            .firstOrNull { it.key == "LIBRETRO" }
            ?.let { it as? LaunchSpec.Extra.Str }?.value ?: return null
        // For example, ".../cores/mgba_libretro_android.so" becomes "mgba", and a bare "mgba" is
        // returned as is.
        return raw.substringAfterLast('/')
            .removeSuffix(".so")
            .removeSuffix("_libretro_android")
            .removeSuffix("_libretro")
    }

    /** Bare LIBRETRO core name → full .so path inside the app's cores folder. */
    fun expandCore(spec: LaunchSpec): LaunchSpec {
        val pkg = spec.component?.packageName
        // A null component also fails this check, so the spec is returned unchanged.
        if (pkg !in PACKAGES) return spec
        val extras = spec.extras.map { e ->
            if (e is LaunchSpec.Extra.Str && e.key == "LIBRETRO" && '/' !in e.value)
                e.copy(value = "/data/data/$pkg/cores/${e.value}_libretro_android.so")
            else e
        }
        return spec.copy(extras = extras)
    }

    /** Display names (libretro_library_name) by core id. */
    val LIBRARY_NAMES: Map<String, String> = mapOf(
        // Game Boy / Game Boy Color / Game Boy Advance
        "mgba" to "mGBA",
        "vba_next" to "VBA Next",
        "vbam" to "VBA-M",
        "gpsp" to "gpSP",
        "mednafen_gba" to "Beetle GBA",
        "meteor" to "Meteor GBA",
        "noods" to "NooDS",
        "skyemu" to "SkyEmu",
        "gambatte" to "Gambatte",
        "sameboy" to "SameBoy",
        "gearboy" to "Gearboy",
        "tgbdual" to "TGB Dual",
        // NES / Famicom
        "fceumm" to "FCEUmm",
        "nestopia" to "Nestopia",
        "mesen" to "Mesen",
        "quicknes" to "QuickNES",
        // SNES / Super Famicom
        "snes9x" to "Snes9x",
        "snes9x2010" to "Snes9x 2010",
        "snes9x2005" to "Snes9x 2005",
        "bsnes" to "bsnes",
        "mesen-s" to "Mesen-S",
        // Mega Drive / Genesis, Master System, Game Gear, SG-1000
        "genesis_plus_gx" to "Genesis Plus GX",
        "picodrive" to "PicoDrive",
        "gearsystem" to "Gearsystem",
        // PlayStation
        "pcsx_rearmed" to "PCSX-ReARMed",
        "swanstation" to "SwanStation",
        "mednafen_psx" to "Beetle PSX",
        "mednafen_psx_hw" to "Beetle PSX HW",
        // Nintendo 64
        "mupen64plus_next" to "Mupen64Plus-Next",
        "parallel_n64" to "ParaLLEl N64",
        // PC Engine / TurboGrafx-16
        "mednafen_pce" to "Beetle PCE",
        "mednafen_pce_fast" to "Beetle PCE Fast",
        "mednafen_supergrafx" to "Beetle SuperGrafx",
        // WonderSwan, Neo Geo Pocket
        "mednafen_wswan" to "Beetle WonderSwan",
        "mednafen_ngp" to "Beetle NeoPop",
        "race" to "RACE",
        // Atari Lynx
        "handy" to "Handy",
        "mednafen_lynx" to "Beetle Lynx",
        // Atari 2600
        "stella" to "Stella",
        "stella2014" to "Stella 2014",
        // Atari 7800
        "prosystem" to "ProSystem",
        // Atari 5200
        "a5200" to "a5200",
        // Arcade
        "fbneo" to "FinalBurn Neo",
        "fbalpha2012" to "FB Alpha 2012",
        "mame2003_plus" to "MAME 2003-Plus",
        "mame2003" to "MAME 2003 (0.78)",
        "mame2010" to "MAME 2010",
        "mame" to "MAME",
        // Nintendo DS
        "melonds" to "melonDS",
        "melondsds" to "melonDS DS",
        "desmume" to "DeSmuME",
        // Nintendo 3DS
        "citra" to "Citra",
        // PlayStation Portable
        "ppsspp" to "PPSSPP",
        // Dreamcast, Naomi, Atomiswave
        "flycast" to "Flycast",
        // Sega Saturn
        "yabasanshiro" to "YabaSanshiro",
        "yabause" to "Yabause",
        "mednafen_saturn" to "Beetle Saturn",
        // 3DO
        "opera" to "Opera",
        // DOS
        "dosbox_pure" to "DOSBox-pure",
        // Pokémon mini
        "pokemini" to "PokeMini",
        // Vectrex
        "vecx" to "vecx",
        // Odyssey²
        "o2em" to "O2EM",
        // Intellivision
        "freeintv" to "FreeIntv",
        // MSX
        "bluemsx" to "blueMSX",
        "fmsx" to "fMSX",
        // ZX Spectrum, ZX81
        "fuse" to "Fuse",
        "81" to "EightyOne",
        // Commodore
        "vice_x64" to "VICE x64",
        "puae" to "PUAE",
        // Atari ST, Amstrad CPC, Japanese home computers
        "hatari" to "Hatari",
        "cap32" to "Caprice32",
        "px68k" to "PX68k",
        "np2kai" to "Neko Project II kai",
        "quasi88" to "QUASI88",
        // Fantasy and homebrew consoles
        "tic80" to "TIC-80",
        "retro8" to "Retro8",
        "wasm4" to "WASM-4",
        "uzem" to "Uzem",
        // Jaguar, Virtual Boy and other systems
        "virtualjaguar" to "Virtual Jaguar",
        "mednafen_vb" to "Beetle VB",
        "potator" to "Potator",
        "freechaf" to "FreeChaF",
        "minivmac" to "MinivmacII",
        "neocd" to "NeoCD",
        "sameduck" to "SameDuck",
    )

    /** Library name of the core — or null if not part of our curated set. */
    fun libraryName(coreId: String): String? = LIBRARY_NAMES[coreId]

    /** Preferred cores, best first; drives the launch ranking. */
    val RECOMMENDED_CORES: List<String> = listOf(
        "mgba", "gambatte", "sameboy", "snes9x", "mesen", "fceumm", "nestopia", "genesis_plus_gx",
        "picodrive", "swanstation", "pcsx_rearmed", "mupen64plus_next", "melonds", "desmume", "ppsspp",
        "flycast", "fbneo", "mame2003_plus", "mednafen_pce_fast", "mednafen_wswan", "mednafen_ngp",
        "handy", "stella", "prosystem", "opera", "yabasanshiro", "dosbox_pure", "bluemsx", "pokemini", "vecx",
    )

    /** Platforms flagged for listing RetroArch first. */
    val FIRST_ON_PLATFORMS: Set<String> = setOf("psx")

    /** Sort key for launch options: RetroArch cores by recommendation, others by their original position. */
    fun launchRank(spec: LaunchSpec, originalIndex: Int, retroArchFirst: Boolean = false): Int {
        // Non-RetroArch options keep their original order. With retroArchFirst they move to
        // 100000+ and sort after every RetroArch rank; otherwise they sort before them.
        val core = coreId(spec) ?: return (if (retroArchFirst) 100000 else 0) + originalIndex
        var rank = RECOMMENDED_CORES.indexOf(core)
        // Cores outside the recommended list share the slot after the last recommended core
        // (30*100 + 10000 = 13000).
        if (rank < 0) rank = RECOMMENDED_CORES.size
        // RetroArch options occupy 10000..13099: 100 slots per recommended core, with the original
        // index capped at 99 so it never spills into the next core's slot. For example, "snes9x"
        // (index 3) at original position 5 gives 3*100 + 10000 + 5 = 10305.
        return rank * 100 + 10000 + originalIndex.coerceAtMost(99)
    }

    /** User paths data, derived from retroarch.cfg. */
    data class Paths(
        val saves: File,
        val states: File,
        val system: File,
        /** Sort-save option: saves sit in per-core subfolders. */
        val sortByCore: Boolean,
    ) {
        /** Newest in-game save (extension per core varies: .srm/.sav). */
        fun findSave(baseName: String): File? = findIn(saves) {
            // Either extension matches. If both exist, findIn returns the one modified last.
            it.name == "$baseName.srm" || it.name == "$baseName.sav"
        }

        /** Save states (“.state”, “.state1”, autosave “.state.auto”). */
        fun findStates(baseName: String): List<File> =
            candidates(states).filter { it.isFile && it.name.startsWith("$baseName.state") }

        /** Where the .srm goes — in a per-core subfolder when sortByCore is set. */
        fun saveTarget(baseName: String, coreId: String): File =
            File(coreDir(saves, coreId), "$baseName.srm")

        /**
         * The suffix is appended verbatim, e.g. ".state1" or ".state.auto".
         */
        fun stateTarget(baseName: String, coreId: String, suffix: String): File =
            File(coreDir(states, coreId), "$baseName$suffix")

        /**
         * Unknown cores get a folder named by their bare id. For example, "mgba" maps to
         * saves/mGBA when sortByCore is set.
         */
        private fun coreDir(root: File, coreId: String): File =
            if (sortByCore) File(root, libraryName(coreId) ?: coreId) else root

        /**
         * Looks exactly one level deep, so files are found in both flat and per-core layouts
         * whatever sortByCore says. A missing or unreadable root yields an empty list.
         */
        private fun candidates(root: File): List<File> =
            root.listFiles()?.toList().orEmpty()
                .flatMap { if (it.isDirectory) it.listFiles()?.toList().orEmpty() else listOf(it) }

        /**
         * Returns null when nothing matches.
         */
        private fun findIn(root: File, match: (File) -> Boolean): File? =
            candidates(root).filter { it.isFile && match(it) }
                .maxByOrNull { it.lastModified() }

        companion object {
            /** RetroArch writes its paths to the package's retroarch.cfg.
             *  [externalRoot] is the external storage root. */
            fun detect(externalRoot: File, packageName: String): Paths {
                val cfg = File(externalRoot, "Android/data/$packageName/files/retroarch.cfg")
                // A missing or unreadable cfg yields an empty map, so every path falls back to its
                // default.
                val values = runCatching { parseCfg(cfg.readText()) }.getOrDefault(emptyMap())
                val base = File(externalRoot, "RetroArch")
                fun dir(key: String, default: String): File {
                    val v = values[key]
                    // Blank or "default" values resolve under <externalRoot>/RetroArch; any other
                    // value is used as an absolute path.
                    return if (v.isNullOrBlank() || v == "default") File(base, default) else File(v)
                }
                val saves = dir("savefile_directory", "saves")
                // Option missing in the cfg → infer: per-core folders = sort active; unreadable folder → sort assumed.
                val sorted = values["sort_savefiles_enable"]?.let { it == "true" }
                    ?: saves.listFiles()?.any { it.isDirectory } ?: true
                return Paths(
                    saves = saves,
                    states = dir("savestate_directory", "states"),
                    system = dir("system_directory", "system"),
                    sortByCore = sorted,
                )
            }

            /** Minimal RetroArch cfg parser: `key = "value"` per line. */
            fun parseCfg(text: String): Map<String, String> = text.lineSequence()
                .mapNotNull { line ->
                    val eq = line.indexOf('=')
                    // Lines without '=' or with an empty key are skipped. Quotes are removed only
                    // when they wrap both ends, and a repeated key keeps its last value.
                    if (eq <= 0) null
                    else line.substring(0, eq).trim() to line.substring(eq + 1).trim().removeSurrounding("\"")
                }.toMap()
        }
    }
}

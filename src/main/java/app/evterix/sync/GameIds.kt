package app.evterix.sync

/**
 * Platform-specific identifier derivation for matching a device ROM to an
 * emulator's save files. All logic here is pure and Android-free.
 */
object GameIds {
    /**
     * Dolphin GameCube/Wii disc code from the 8-hex-char libretro Serial
     * ("47414C34" -> "GAL4"), or the first 4 chars of a 4- or 6-char disc code.
     */
    fun dolphinGameCode(titleId: String?): String? {
        // Null or blank input becomes "", which matches neither pattern and yields null.
        val t = titleId?.trim().orEmpty()
        // 8 hex chars of the ASCII disc code
        if (t.matches(Regex("^[0-9A-Fa-f]{8}$"))) {
            // Every decoded byte must be a letter or digit, otherwise the value falls through to
            // the disc-code check below.
            val chars = t.chunked(2).map { it.toInt(16).toChar() }
            if (chars.all { it.isLetterOrDigit() }) return chars.joinToString("")
        }
        // already a 4-char (GameCube) or 6-char (Wii) disc code
        if (t.matches(Regex("^[A-Z0-9]{4}([A-Z0-9]{2})?$"))) return t.take(4)
        return null
    }

    /** Wii title folder name: two lowercase hex digits per char ("RMGE" -> "524d4745"). */
    fun wiiTitleFolder(code: String): String = code.map { "%02x".format(it.code) }.joinToString("")

    /** Dolphin region folder (USA/EUR/JAP) from the disc code's fourth letter. */
    fun dolphinRegion(code: String): String = when (code.getOrNull(3)?.uppercaseChar()) {
        'J' -> "JAP"
        'P', 'D', 'F', 'S', 'I', 'X', 'Y' -> "EUR"
        else -> "USA" // E, U, W, or unknown
    }

    /**
     * Flycast per-game VMU file name for VMU A1: "<content id>_vmu_save_A1.bin",
     * with characters unsafe in file names replaced by '_'.
     */
    fun flycastVmuName(gameId: String): String =
        gameId.map { if (it in " /\\:*?|<>\"") '_' else it }.joinToString("") + "_vmu_save_A1.bin"

    /**
     * PS2 card-folder match: true if the folder name contains the serial as is,
     * without its dashes, or with dashes as underscores (case-insensitive).
     */
    fun ps2SaveMatches(folder: String, serial: String): Boolean {
        val s = serial.uppercase()
        val f = folder.uppercase()
        // An empty serial matches every folder, since contains("") is always true.
        return f.contains(s) || f.contains(s.replace("-", "")) || f.contains(s.replace("-", "_"))
    }
}

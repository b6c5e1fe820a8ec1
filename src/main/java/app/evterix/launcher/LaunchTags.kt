package app.evterix.launcher

import java.io.File

object LaunchTags {
    /**
     * Built-in tags computed from metadata rather than typed by the user. The title id is
     * emitted under several alias keys.
     */
    fun fromMetadata(titleId: String?, steamId: Long?): Map<String, String> = buildMap {
        // A blank title id sets none of the three alias keys.
        titleId?.takeIf { it.isNotBlank() }?.let {
            put("titleId", it)
            put("vita_game_id", it)
            put("ps3_title_id", it)
        }
        steamId?.let { put("steamappid", it.toString()) }
    }

    /**
     * For example, "[a.b]  Name" gives ("a.b", "Name"). Ids may hold only letters, digits,
     * underscore and dot.
     */
    private val DPT_LINE = Regex("""^\[([A-Za-z0-9_.]+)]\s*(.*)$""")

    /**
     * Parse a Daijishou `.dpt` template into tag assignments. Lines after the header have the
     * form `[tag.id] name`; lines that don't match are skipped. Returns empty if the content
     * isn't a Daijishou template.
     */
    fun parseDpt(text: String): Map<String, String> {
        // Blank lines are dropped first, so leading ones don't hide the header.
        val lines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        val header = lines.firstOrNull() ?: return emptyMap()
        // Either header form is accepted, in any letter case.
        if (!header.equals("# Daijishou Player Template", ignoreCase = true) &&
            !header.equals("# DST", ignoreCase = true)
        ) return emptyMap()
        return lines.drop(1).mapNotNull { line ->
            val m = DPT_LINE.matchEntire(line) ?: return@mapNotNull null
            // On duplicate ids, the later line wins.
            m.groupValues[1] to m.groupValues[2].trim()
        }.toMap()
    }

    /**
     * Read tags from a Daijishou `.dpt` file sitting next to the launched file: `<name>.dpt`,
     * or the launched file itself if it is a `.dpt` file.
     */
    fun fromDptFiles(launchFile: File): Map<String, String> {
        val candidate = if (launchFile.extension.equals("dpt", ignoreCase = true)) {
            listOf(launchFile)
        } else {
            // A bare file name has no parent, so the sibling path resolves against the working
            // directory.
            listOf(File(launchFile.parentFile, launchFile.nameWithoutExtension + ".dpt"))
        }
        val file = candidate.firstOrNull { it.isFile } ?: return emptyMap()
        // A file that can't be read yields no tags rather than an exception.
        return runCatching { parseDpt(file.readText()) }.getOrDefault(emptyMap())
    }

    /**
     * Precedence: metadata fills first, the .dpt overrides it, the user's tags override both.
     * Blank values are dropped after merging. Every key is namespaced under `tags.`.
     */
    fun merge(
        user: Map<String, String>,
        dpt: Map<String, String>,
        metadata: Map<String, String>,
    ): Map<String, String> = (metadata + dpt + user)
        .filterValues { it.isNotBlank() }
        .mapKeys { (k, _) -> "tags.$k" }

    /** Strip the `tags.` namespace to recover the bare id. */
    fun tagName(placeholder: String): String = placeholder.removePrefix("tags.")
}

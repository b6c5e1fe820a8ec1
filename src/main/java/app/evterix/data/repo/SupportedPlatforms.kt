package app.evterix.data.repo

/**
 * The launcher's supported-platform roster and each one's pill badge.
 * Declaration order is the display order.
 *
 * [Style] holds the short header label ("MD" for Mega Drive) and a tint for
 * its badge. [style] falls back to the slug upper-cased and a neutral gray,
 * so a platform with no entry still renders legibly.
 */
object SupportedPlatforms {

    /** Header label + badge tint for a platform. */
    data class Style(val label: String, val color: Long)

    /** Ordered roster: each entry pairs a platform's slug(s) with its [Style]. */
    val ORDER: List<Pair<Set<String>, Style>> = listOf(
        setOf("famicom") to Style("FC", 0xFFC8102E),
        setOf("nes") to Style("NES", 0xFFB71C1C),
        setOf("sfam") to Style("SFC", 0xFF6A5ACD),
        setOf("snes") to Style("SNES", 0xFF5B4B9A),
        setOf("gb") to Style("GB", 0xFF5E7D2B),
        setOf("gbc") to Style("GBC", 0xFF2E9E6B),
        setOf("gba") to Style("GBA", 0xFF5B3FD6),
        setOf("nds") to Style("NDS", 0xFF607D8B),
        setOf("n64") to Style("N64", 0xFF1E8E3E),
        setOf("ngc") to Style("GC", 0xFF4B3C8F),
        setOf("wii") to Style("WII", 0xFF2D8FD5),
        setOf("psx") to Style("PS", 0xFF52627A),
        setOf("ps2") to Style("PS2", 0xFF1D3F9A),
        setOf("psp") to Style("PSP", 0xFF37474F),
        setOf("genesis") to Style("MD", 0xFF263238),
        setOf("dc") to Style("DC", 0xFFE8641B),
        setOf("arcade") to Style("ARCADE", 0xFFB0237A),
    )

    /** slug → index in [ORDER]; built once for cheap lookups. */
    private val rankBySlug: Map<String, Int> =
        ORDER.withIndex().flatMap { (i, e) -> e.first.map { it to i } }.toMap()

    /** Whether [slug] is on the supported roster. */
    fun isSupported(slug: String): Boolean = slug in rankBySlug

    /** Display rank (sort key). Unknown platforms sort last. */
    fun rank(slug: String): Int = rankBySlug[slug] ?: Int.MAX_VALUE

    /** Badge style for [slug], falling back to the raw slug upper-cased. */
    fun style(slug: String): Style =
        rankBySlug[slug]?.let { ORDER[it].second } ?: Style(slug.uppercase(), 0xFF455A64)
}

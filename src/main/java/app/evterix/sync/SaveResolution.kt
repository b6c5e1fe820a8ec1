package app.evterix.sync

/** Where a cached ROM's saves live, or the explanation for why they are
 *  unsupported. */
data class SaveResolution(
    val target: SaveTarget? = null,
    val unsupported: UnsupportedSaves? = null,
)

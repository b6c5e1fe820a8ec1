/*
 * Each constant holds a comma-separated ordering, with later terms breaking ties.
 */
package app.evterix.data.evterix

/** Sort options with their order strings. */
enum class GameSort(val order: String) {
    Name("title.asc,id.asc"),
    /**
     * Nullslast places games lacking stats after all rated ones.
     */
    Rating("game_stats(rating_avg).desc.nullslast,game_stats(rating_count).desc.nullslast,title.asc"),
    Downloads("game_stats(downloads_total).desc.nullslast,title.asc"),
    Plays("game_stats(plays_total).desc.nullslast,title.asc"),
}

package app.evterix.ui.store

import app.evterix.data.evterix.GameSort
import app.evterix.data.remote.RomDto

/** The ROM list: loaded pages, the filtered total, the query and sort, and the load state. */
data class RomListState(
    val items: List<RomDto> = emptyList(),
    val total: Int? = null,
    val query: String = "",
    val sort: GameSort = GameSort.Name,
    val loading: Boolean = false,
    val error: String? = null,
) {
    /** A later page is loading under items already shown. */
    val loadingMore: Boolean get() = loading && items.isNotEmpty()

    /** More pages remain and none is loading; an unknown total counts as more. */
    val canLoadMore: Boolean get() = !loading && (total == null || items.size < total)
}

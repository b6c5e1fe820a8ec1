/*
 * Backs a paged, searchable, sortable list of ROMs for one platform, whose title and platform id
 * come from the navigation route. loadMore fetches the next page and appends it to the list state.
 * Query and sort changes cancel the running fetch, replace the state with an empty list and fetch
 * again from offset zero. It also exposes installed ROMs keyed by id, the download state of the
 * selected ROM, and a stream of launch outcomes other than a successful launch.
 */
package app.evterix.ui.store

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.evterix.data.evterix.GameSort
import app.evterix.data.local.InstalledRom
import app.evterix.data.remote.RomDto
import app.evterix.data.repo.LibraryRepository
import app.evterix.download.DownloadRepository
import app.evterix.download.DownloadState
import app.evterix.launcher.GameLauncher
import app.evterix.launcher.LaunchResult
import app.evterix.ui.RomsRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RomsViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val library: LibraryRepository,
    private val downloads: DownloadRepository,
    private val launcher: GameLauncher,
) : ViewModel() {

    private val route = savedState.toRoute<RomsRoute>()
    val title: String = route.title
    val platformId: Int = route.platformId

    private val _state = MutableStateFlow(RomListState())
    val state: StateFlow<RomListState> = _state.asStateFlow()
    private val query = MutableStateFlow("")
    private var job: Job? = null

    /**
     * Kept eagerly so play can read the map synchronously through value; if two entries share a
     * romId, associateBy keeps the last one.
     */
    val installed: StateFlow<Map<Int, InstalledRom>> = library.installedRoms()
        .map { list -> list.associateBy { it.romId } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    private val _selected = MutableStateFlow<Int?>(null)
    val selected: StateFlow<Int?> = _selected.asStateFlow()
    /**
     * flatMapLatest drops the previous ROM's download flow whenever the selection changes; no
     * selection maps to Idle.
     */
    val selectedDownload: StateFlow<DownloadState> = _selected
        .flatMapLatest { id -> if (id == null) flowOf(DownloadState.Idle) else downloads.observe(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DownloadState.Idle)

    private val _messages = Channel<LaunchResult>(Channel.BUFFERED)
    val messages = _messages.receiveAsFlow()

    init {
        loadMore()
        viewModelScope.launch {
            // drop(1) skips the initial empty query, since init already loaded the first page;
            // typing then waits 350 ms of quiet before a reload, and distinctUntilChanged skips a
            // reload when the settled text equals the last reloaded one.
            query
                .drop(1)
                .debounce(350)
                .distinctUntilChanged()
                .collect { q ->
                    job?.cancel()
                    // A fresh state empties the items so the next fetch starts at offset zero,
                    // keeping only the current sort.
                    _state.value = RomListState(query = q, sort = _state.value.sort)
                    loadMore()
                }
        }
    }

    fun select(romId: Int) { _selected.value = romId }

    /** Switches the sort and reloads the list from the first page. */
    fun setSort(sort: GameSort) {
        // Picking the current sort again returns early without reloading.
        if (sort == _state.value.sort) return
        job?.cancel()
        _state.value = RomListState(query = _state.value.query, sort = sort)
        loadMore()
    }

    fun cycleSort() {
        val all = GameSort.entries
        // Wraps past the last entry; with three entries, index 2 moves to (2 + 1) % 3 = 0.
        setSort(all[(all.indexOf(_state.value.sort) + 1) % all.size])
    }

    fun onQuery(q: String) {
        _state.update { it.copy(query = q) }
        query.value = q
    }

    fun download(rom: RomDto) {
        downloads.enqueue(rom.id, rom.title, coverUrl(rom))
    }

    fun play(romId: Int) {
        // Does nothing when the ROM is not in the installed map.
        val inst = installed.value[romId] ?: return
        viewModelScope.launch {
            val result = launcher.launch(inst)
            // Only non-launched results are sent, each delivered once to whoever collects
            // messages.
            if (result !is LaunchResult.Launched) _messages.send(result)
        }
    }

    fun coverUrl(rom: RomDto) = library.coverUrl(rom)

    /** Retries the page that failed. */
    fun retry() = loadMore()

    fun loadMore() {
        val cur = _state.value
        // Proceeds when more pages remain or the last attempt failed, which is what lets retry
        // refetch a failed page.
        if (!cur.canLoadMore && cur.error == null) return
        _state.update { it.copy(loading = true, error = null) }
        job = viewModelScope.launch {
            try {
                // The offset is the count already loaded, so with 20 items the request asks for
                // offset 20; cur is captured before launching, so the request uses the query and
                // sort from that moment.
                val page = library.roms(
                    platformId = route.platformId,
                    search = cur.query,
                    offset = cur.items.size,
                    sort = cur.sort,
                )
                _state.update {
                    it.copy(items = it.items + page.items, total = page.total, loading = false)
                }
            } catch (e: Exception) {
                // Rethrowing keeps a cancelled fetch from being recorded as an error after a
                // reset.
                if (e is CancellationException) throw e
                // Falls back to the exception's class name when it carries no message.
                _state.update { it.copy(loading = false, error = e.message ?: e.javaClass.simpleName) }
            }
        }
    }
}

/*
 * Turns the download repository's list into UI state: the full list and the number of active
 * items. Each comes from its own call to all() and stays collected for five seconds after the last
 * subscriber leaves. A selected rom id is held locally, while cancel, retry and clearing act
 * through the repository.
 */
package app.evterix.ui.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evterix.download.DownloadItem
import app.evterix.download.DownloadRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val downloads: DownloadRepository,
) : ViewModel() {

    val items: StateFlow<List<DownloadItem>> = downloads.all()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Recounted on each emission, e.g. three items with one active gives 1; reads 0 until the
     * first list arrives.
     */
    val activeCount: StateFlow<Int> = downloads.all()
        .map { list -> list.count { it.active } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Registro seleccionado. */
    private val _selected = MutableStateFlow<Int?>(null)
    val selected: StateFlow<Int?> = _selected.asStateFlow()
    fun select(romId: Int) { _selected.value = romId }

    /**
     * Cancels by romId alone.
     */
    fun cancel(item: DownloadItem) = downloads.cancel(item.romId)

    /** Reintenta una descarga con los mismos datos. */
    fun retry(item: DownloadItem) = downloads.enqueue(item.romId, item.title, item.coverUrl)

    /** Limpia las descargas terminadas. */
    fun clearFinished() = downloads.clearFinished()
}

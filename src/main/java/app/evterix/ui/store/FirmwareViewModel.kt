/*
 * Loads the firmware list for the platform named in the navigation route and exposes it as
 * Loadable state, along with a message for install outcomes. Each install runs through the
 * manager, stores the caller's describe text or the failure message, then calls load so the list
 * shows the change.
 */
package app.evterix.ui.store

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.evterix.data.repo.LibraryRepository
import app.evterix.sync.FirmwareItem
import app.evterix.sync.FirmwareManager
import app.evterix.ui.FirmwareRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FirmwareViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val firmware: FirmwareManager,
    private val library: LibraryRepository,
) : ViewModel() {
    /**
     * Decoded from the saved navigation arguments; its platformId keys every manager call.
     */
    private val route = savedState.toRoute<FirmwareRoute>()
    val title: String = route.title

    /**
     * Only the initial state is Loading; reloads keep the old value until the new result arrives.
     */
    private val _items = MutableStateFlow<Loadable<List<FirmwareItem>>>(Loadable.Loading)
    val items: StateFlow<Loadable<List<FirmwareItem>>> = _items.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        load()
    }

    fun load(): Job =
        viewModelScope.launch {
            // An exception without a message falls back to its class's simple name, so Error text
            // is never null.
            _items.value =
                runCatching { firmware.list(route.platformId) }.fold(
                    onSuccess = { Loadable.Ready(it) },
                    onFailure = { Loadable.Error(it.message ?: it::class.java.simpleName) },
                )
        }

    /** Installs the platform's missing firmware and reports the outcome through [message]. */
    fun installMissing(describe: (added: Int) -> String): Job =
        viewModelScope.launch {
            val result = runCatching { firmware.installMissing(route.platformId) }
            // A failure whose message is null sets message to null, the same as having no message.
            _message.value = result.fold(onSuccess = { describe(it) }, onFailure = { it.message })
            // Refresh the list after installing.
            load()
        }

    /** Installs or replaces one firmware file and reports the outcome through [message]. */
    fun install(item: FirmwareItem, describe: (added: Int) -> String): Job =
        viewModelScope.launch {
            val result = runCatching { firmware.install(item) }
            // A single install is always reported as one item added.
            _message.value = result.fold(onSuccess = { describe(1) }, onFailure = { it.message })
            load()
        }
}

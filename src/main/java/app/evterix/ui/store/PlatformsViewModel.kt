/*
 * Holds the store screen's platform list and per-platform cover URLs as state flows, filled
 * through LibraryRepository in viewModelScope. Construction calls load. load first sets Loading,
 * then sets Ready with the platforms or Error with a text. covers is a map keyed by platform id:
 * loadCovers writes an empty list before fetching and then replaces that list with the result, so
 * the screen can read the map at any time. random and logout each launch a one-shot coroutine and
 * return its Job.
 */
package app.evterix.ui.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evterix.data.auth.AuthRepository
import app.evterix.data.remote.PlatformDto
import app.evterix.data.repo.LibraryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PlatformsViewModel @Inject constructor(
    private val library: LibraryRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    var page: Int = 0

    private val _platforms = MutableStateFlow<Loadable<List<PlatformDto>>>(Loadable.Loading)
    val platforms: StateFlow<Loadable<List<PlatformDto>>> = _platforms.asStateFlow()

    private val _covers = MutableStateFlow<Map<Int, List<String>>>(emptyMap())
    val covers: StateFlow<Map<Int, List<String>>> = _covers.asStateFlow()

    init { load() }

    /**
     * The Error text is the exception's message, or its class name when the message is null; an
     * IOException thrown without a message gives "IOException".
     */
    fun load() { _platforms.value = Loadable.Loading; viewModelScope.launch { _platforms.value = runCatching { library.platforms() }.fold({ Loadable.Ready(it) }, { Loadable.Error(it.message ?: it.javaClass.simpleName) }) } }

    /** Loads the cover URLs for a platform once. */
    fun loadCovers(platform: PlatformDto) {
        // Any existing entry stops a new fetch. That includes the empty list of a fetch still
        // running and a finished fetch that found no covers.
        if (_covers.value.containsKey(platform.id)) return
        // If the fetch fails, this empty entry goes, so a later call fetches the covers again.
        _covers.update { it + (platform.id to emptyList()) }   // mark loading
        viewModelScope.launch {
            runCatching { library.platformCovers(platform) }
                .onSuccess { urls -> _covers.update { it + (platform.id to urls) } }
                .onFailure { _covers.update { it - platform.id } }
        }
    }

    fun logoUrl(platform: PlatformDto): String = library.platformLogoUrl(platform.slug)

    /** Opens a random ROM of the platform, if one is found. */
    fun random(platform: PlatformDto, open: (Int) -> Unit): Job = viewModelScope.launch {
        // A thrown exception or a null result is dropped here, so open runs only when a ROM comes
        // back and gets that ROM's id.
        runCatching { library.randomRom(platform) }.getOrNull()?.let { open(it.id) }
    }

    fun logout(): Job = viewModelScope.launch { auth.logout() }
}

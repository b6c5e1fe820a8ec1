/*
 * Supplies the installed ROM list as state, tracks the selected id and starts a game through the
 * launcher inside the ViewModel's coroutine scope.
 */
package app.evterix.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evterix.data.local.InstalledRom
import app.evterix.data.repo.LibraryRepository
import app.evterix.launcher.GameLauncher
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    library: LibraryRepository,
    private val launcher: GameLauncher,
) : ViewModel() {

    /**
     * Eagerly starts collecting when the ViewModel is created and keeps going until it is cleared;
     * empty until the first emission.
     */
    val roms: StateFlow<List<InstalledRom>> = library.installedRoms()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _selected = MutableStateFlow<Int?>(null)
    val selected: StateFlow<Int?> = _selected.asStateFlow()
    fun select(id: Int) { _selected.value = id }

    /**
     * Returns the launched Job, which is cancelled along with viewModelScope.
     */
    fun play(rom: InstalledRom) = viewModelScope.launch { launcher.launch(rom) }
}

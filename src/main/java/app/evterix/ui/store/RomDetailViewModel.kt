package app.evterix.ui.store

import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import app.evterix.data.evterix.GameRatings
import app.evterix.data.evterix.RatingsRepository
import app.evterix.data.local.InstalledRom
import app.evterix.data.repo.LibraryRepository
import app.evterix.data.settings.SettingsRepository
import app.evterix.download.DownloadRepository
import app.evterix.download.DownloadState
import app.evterix.launcher.GameLauncher
import app.evterix.launcher.LaunchOption
import app.evterix.launcher.LaunchResult
import app.evterix.launcher.SaveSupport
import app.evterix.storage.RomStorage
import app.evterix.ui.RomDetailRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class RomDetailViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val library: LibraryRepository,
    private val downloads: DownloadRepository,
    private val launcher: GameLauncher,
    private val storage: RomStorage,
    private val settings: SettingsRepository,
    private val ratingsRepo: RatingsRepository,
) : ViewModel() {

    private val romId: Int = savedState.toRoute<RomDetailRoute>().romId

    /** Public ratings for this game; null until loaded. */
    private val _ratings = MutableStateFlow<GameRatings?>(null)
    val ratings: StateFlow<GameRatings?> = _ratings.asStateFlow()

    /** Rate/delete dialog state. */
    data class RatingDialogState(
        val open: Boolean = false,
        val busy: Boolean = false,
        val error: String? = null,
    )

    private val _rating = MutableStateFlow(RatingDialogState())
    val rating: StateFlow<RatingDialogState> = _rating.asStateFlow()

    private val _rom = MutableStateFlow<Loadable<RomDetailUi>>(Loadable.Loading)
    val rom: StateFlow<Loadable<RomDetailUi>> = _rom.asStateFlow()

    /** Non-null once this ROM is on disk — the locally-stored metadata. */
    val installed: StateFlow<InstalledRom?> = library.installedRom(romId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The download flow stays subscribed for 5 seconds after the last collector leaves, so a
     * configuration change doesn't restart it. The installed flow is eager because play(),
     * choose() and submitTags() read its value with no collector.
     */
    val download: StateFlow<DownloadState> = downloads.observe(romId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DownloadState.Idle)

    /** Available emulators for the installed ROM, and the one currently picked. */
    private val _options = MutableStateFlow<List<LaunchOption>>(emptyList())
    val options: StateFlow<List<LaunchOption>> = _options.asStateFlow()

    private val _current = MutableStateFlow<LaunchOption?>(null)
    val current: StateFlow<LaunchOption?> = _current.asStateFlow()

    /** Save-file support for the installed ROM with the current emulator; null until both are known. */
    val saveSupport: StateFlow<SaveSupport?> =
        combine<InstalledRom?, LaunchOption?, SaveSupport?>(installed, _current) { rom, option ->
            if (rom != null && option != null) launcher.saveSupport(rom, option.player) else null
        }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** True while a launch is in progress — gates Play against double-tap. */
    private val _launching = MutableStateFlow(false)
    val launching: StateFlow<Boolean> = _launching.asStateFlow()

    /** One-shot messages (e.g. "couldn't launch"). A Channel so each surfaces once
     *  and isn't replayed to a Snackbar on recomposition. */
    private val _messages = Channel<LaunchResult>(Channel.BUFFERED)
    val messages: Flow<LaunchResult> = _messages.receiveAsFlow()

    /** Whether the ROM SAF tree grant is held. */
    private val _hasAccess = MutableStateFlow(storage.hasAccess())
    val hasAccess: StateFlow<Boolean> = _hasAccess.asStateFlow()


    /** Names of the missing tags — drives the tag dialog. null = no dialog. */
    private val _missingTags = MutableStateFlow<List<String>?>(null)
    val missingTags: StateFlow<List<String>?> = _missingTags.asStateFlow()

    init {
        load()
        loadRatings()

        // Re-check the grant whenever the picked ROM tree URI changes. Keyed on the
        // URI, not `settings`, so it doesn't re-fire on unrelated settings updates.
        viewModelScope.launch {
            settings.settings.map { it.romTreeUri }.distinctUntilChanged()
                .collect { refreshAccess() }
        }
        // Track the emulators for the installed ROM (reactive to install/uninstall).
        viewModelScope.launch {
            // Each emission of the installed ROM replaces the pick with the launcher's default, so
            // a choice made through choose() lasts only until the installed row emits again.
            installed.collect { rom ->
                _options.value = if (rom != null) launcher.options(rom) else emptyList()
                // The ROM's default option; reset when uninstalled.
                _current.value = rom?.let { launcher.defaultOption(it) }
            }
        }
    }

    /** Fetch the public average + count. Failure keeps the previous value (non-fatal). */
    fun loadRatings() = viewModelScope.launch {
        // A failure leaves the previous value in place.
        runCatching { ratingsRepo.load(romId) }.onSuccess { _ratings.value = it }
    }

    /**
     * A fresh state also clears any leftover busy flag or error.
     */
    fun openRating(open: Boolean) { _rating.value = RatingDialogState(open = open) }

    /** Rate (or update) this game, then reload the average. */
    fun submitRating(score: Double, review: String) = ratingAction {
        ratingsRepo.rate(romId, score, review)
    }

    /** Delete this game's rating, then reload the average. */
    fun deleteRating() = ratingAction { ratingsRepo.delete(romId) }

    private fun ratingAction(block: suspend () -> Unit) = viewModelScope.launch {
        // copy() keeps the open flag, so the dialog stays up while busy.
        _rating.value = _rating.value.copy(busy = true, error = null)
        try {
            block()
            _rating.value = RatingDialogState()
            // Reload the average only after the rate or delete call succeeds. The dialog state was
            // reset first.
            _ratings.value = ratingsRepo.load(romId)
        } catch (e: Exception) {
            // Rethrow cancellation so that clearing the view model stops the coroutine instead of
            // showing a cancellation message as a dialog error.
            if (e is CancellationException) {
                throw e
            }
            _rating.value = _rating.value.copy(
                busy = false,
                error = e.message ?: e::class.java.simpleName,
            )
        }
    }

    fun load() {
        // Set Loading before the fetch so a retry shows progress at once.
        _rom.value = Loadable.Loading
        viewModelScope.launch {
            _rom.value = try {
                val r = library.rom(romId)
                Loadable.Ready(
                    RomDetailUi(
                        id = r.id, title = r.title,
                        platformName = r.platformDisplayName,
                        sizeBytes = r.fsSizeBytes,
                        regions = r.regions.joinToString().takeIf { it.isNotEmpty() },
                        summary = r.summary,
                        coverUrl = library.coverUrl(r, large = true),
                        offline = false,
                    )
                )
            } catch (e: Exception) {
                // Cancellation must propagate, not trigger the local fallback.
                if (e is CancellationException) {
                    throw e
                }
                // Fall back to the local library when the remote fetch fails, so a
                // downloaded ROM still shows its locally stored metadata.
                val local = library.installedRomOnce(romId)
                if (local != null) {
                    Loadable.Ready(
                        RomDetailUi(
                            id = local.romId, title = local.name,
                            platformName = local.platformName,
                            sizeBytes = local.sizeBytes,
                            regions = local.regions,
                            summary = local.summary,
                            coverUrl = local.coverUrl,
                            offline = true,
                        )
                    )
                } else {
                    // Uses the class name when the exception has no message.
                    Loadable.Error(e.message ?: e::class.java.simpleName)
                }
            }
        }
    }

    /** Re-check the ROM tree grant. */
    fun refreshAccess() {
        _hasAccess.value = storage.hasAccess()
    }

    fun storageAccessIntent(): Intent = storage.accessIntent()

    /** True when the active backend needs the user to grant a folder before installs. */
    val needsFolderPick: Boolean get() = storage.needsFolderPick

    /** Persist the picked tree (romTreeUri) and refresh the grant. */
    fun onFolderPicked(uri: String) = viewModelScope.launch {
        settings.setRomTree(uri)
        // Runs after setRomTree returns. The URI collector in init may also call this when the
        // setting changes.
        refreshAccess()
    }

    fun download() {
        // If details haven't loaded, the ROM is enqueued with an empty title and no cover.
        val ui = (_rom.value as? Loadable.Ready)?.value
        downloads.enqueue(romId, ui?.title.orEmpty(), ui?.coverUrl)
    }
    fun cancel() { downloads.cancel(romId) }
    fun uninstall() = viewModelScope.launch { downloads.uninstall(romId) }

    fun choose(option: LaunchOption) {
        // Ignored unless the ROM is installed.
        val rom = installed.value ?: return
        // Updated before the write is persisted so the UI reflects the pick at once.
        _current.value = option
        viewModelScope.launch { launcher.remember(rom, option.player) } // persisted as the pick
    }

    /** Dismiss the tag dialog without launching. */
    fun dismissTags() { _missingTags.value = null }

    /** Save the entered values and launch. Blank entries are dropped so they
     *  don't count as filled. */
    fun submitTags(values: Map<String, String>) {
        val rom = installed.value ?: return
        // Close the dialog before launching. If tags are still missing, the MissingTags result
        // opens it again.
        _missingTags.value = null
        viewModelScope.launch {
            launcher.saveTags(rom, values.filterValues { it.isNotBlank() })
            // Runs only after the tags are saved, so the launcher sees the new values. It still
            // obeys the launching guard.
            play()
        }
    }

    /** Launch with the current pick's player (null when none is picked).
     *  Guarded by [launching] against double-tap. */
    fun play() {
        val rom = installed.value ?: return
        // The check and the set happen in one main-thread call with no suspension between them, so
        // a second tap sees true and returns.
        if (_launching.value) return
        _launching.value = true
        viewModelScope.launch {
            try {
                // A null player is passed when nothing is picked.
                when (val result = launcher.launch(rom, _current.value?.player)) {
                    is LaunchResult.Launched -> Unit
                    is LaunchResult.MissingTags -> _missingTags.value = result.tags
                    else -> _messages.send(result)
                }
            } finally {
                // Runs on success, on failure and on cancellation, so Play is never left locked.
                _launching.value = false
            }
        }
    }
}

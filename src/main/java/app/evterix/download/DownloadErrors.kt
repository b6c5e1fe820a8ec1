package app.evterix.download

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * In-memory map of `romId → most-recent-error`.
 *
 * Concurrency: backed by a [MutableStateFlow] of an immutable map; updates use
 * `update { … + (k to v) }` for atomic merges. Observers see the latest snapshot
 * via [errors].
 */
@Singleton
class DownloadErrors @Inject constructor() {

    /**
     * StateFlow skips equal maps, so clearing an absent id emits nothing.
     */
    private val _errors = MutableStateFlow<Map<Int, String>>(emptyMap())
    val errors: StateFlow<Map<Int, String>> = _errors.asStateFlow()

    /**
     * Record an error for [romId]. Pass `null` to *clear* the entry.
     */
    fun set(romId: Int, message: String?) {
        // update reruns this lambda if another call changed the map meanwhile, so concurrent sets
        // for different roms keep each other's entries.
        _errors.update { prev ->
            if (message == null) prev - romId else prev + (romId to message)
        }
    }
}

package app.evterix.ui.components

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tab switches from the shoulder buttons: MainActivity [send]s an absolute tab index, the signed-in
 * shell collects [events] and keeps [current] up to date so the next and previous tab can be worked
 * out.
 */
object TabKeys {
    private val _events = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val events: SharedFlow<Int> = _events.asSharedFlow()

    /** The tab the shell shows. */
    var current = 0

    fun send(tab: Int) {
        _events.tryEmit(tab)
    }
}

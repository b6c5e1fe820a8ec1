package app.evterix.launcher

import app.evterix.sync.UnsupportedSaves

/** Whether a game's saves can be synced. */
sealed interface SaveSupport {
    /**
     * Saves not yet classified as either synced or unsupported.
     */
    data object Unknown : SaveSupport

    data object Synced : SaveSupport

    data class Unsupported(val reason: UnsupportedSaves) : SaveSupport
}

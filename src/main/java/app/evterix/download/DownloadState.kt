package app.evterix.download

/** Per-game download progress. */
sealed interface DownloadState {
    /**
     * Sealed, so a when over every progress case needs no else branch.
     */
    data object Idle : DownloadState
    data object Queued : DownloadState
    /** Still in flight, retrying after a failure; [reason] may be null. */
    data class Retrying(val attempt: Int, val reason: String?) : DownloadState
    /**
     * The type does not range-check percent, so values outside 0 to 100 are accepted.
     */
    data class Running(val percent: Int) : DownloadState
    data object Done : DownloadState
    data class Failed(val message: String) : DownloadState
}

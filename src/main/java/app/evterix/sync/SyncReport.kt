package app.evterix.sync

/** What one sync cycle accomplished. */
data class SyncReport(val uploaded: Int = 0, val downloaded: Int = 0, val failed: Int = 0, val statesUploaded: Int = 0, val statesDownloaded: Int = 0)

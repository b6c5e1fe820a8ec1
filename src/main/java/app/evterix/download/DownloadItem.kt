package app.evterix.download

import java.util.UUID

/**
 * Per-row data model for a single download.
 *
 * Field semantics:
 * - `workId` — the unique work id for this download.
 * - `romId` — the id of the rom being downloaded.
 * - `title` — display title of the rom.
 * - `coverUrl` — cover image URL, nullable.
 * - `state` — current [DownloadState].
 * - `enqueuedAt` — enqueue timestamp.
 * - `bytes` / `total` — bytes downloaded so far and the expected total.
 */
data class DownloadItem(
    val workId: UUID,
    val romId: Int,
    val title: String,
    val coverUrl: String?,
    val state: DownloadState,
    val enqueuedAt: Long,
    val bytes: Long,
    val total: Long,
) {
    /** True for any state where the worker is either running or scheduled to run. */
    val active: Boolean
        get() = state is DownloadState.Queued ||
            state is DownloadState.Running ||
            state is DownloadState.Retrying
}

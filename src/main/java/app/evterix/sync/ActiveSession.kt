package app.evterix.sync

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Persisted "what I'm currently playing" record.
 */
@Serializable
data class ActiveSession(
    /** Server URL of the account that started the session. */
    val serverUrl: String,
    val romId: Int,
    val title: String,
    val startedAt: Long,
    /** Package the session tracks, if known. */
    val packageName: String? = null,
    /** RetroArch core id (e.g. `pcsx_rearmed`), if known. */
    val coreId: String? = null,
    /** Opaque per-session id; a fresh random value unless one is given. */
    val sessionId: String = UUID.randomUUID().toString(),
)

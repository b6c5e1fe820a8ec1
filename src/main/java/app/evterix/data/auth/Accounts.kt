package app.evterix.data.auth

import kotlinx.serialization.Serializable

/** Every signed-in account, with the server URL of the active one. */
@Serializable
data class Accounts(
    val active: String? = null,
    val sessions: List<Session> = emptyList(),
) {
    val activeSession: Session? get() = sessions.firstOrNull { it.serverUrl == active }
}

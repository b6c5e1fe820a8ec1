package app.evterix.data.auth

sealed interface SessionState {
    /** The stored accounts are still being read from disk. */
    data object Loading : SessionState
    data object SignedOut : SessionState
    data class SignedIn(val session: Session) : SessionState
}

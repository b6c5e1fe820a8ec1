package app.evterix.sync

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.evterix.data.auth.AuthRepository
import app.evterix.data.auth.SessionState
import app.evterix.data.auth.SessionStore
import app.evterix.data.local.InstalledRomDao
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Fires on every app foreground (onStart). Once signed in, it claims orphaned
 * installs for the current server, registers the device once per process and
 * finishes any play session that is still active.
 */
@Singleton
class AppForeground @Inject constructor(
    private val playSessions: PlaySessionManager,
    private val sessions: SessionStore,
    private val dao: InstalledRomDao,
    private val auth: AuthRepository,
) : DefaultLifecycleObserver {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later foregrounds.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // One successful registration per process; a failure allows another attempt.
    private val deviceRegistered = AtomicBoolean(false)

    override fun onStart(owner: LifecycleOwner) {
        scope.launch {
        // Suspends until a signed-in state appears; foregrounds while signed out each leave a
        // coroutine waiting here.
        val signed = sessions.state.filterIsInstance<SessionState.SignedIn>().first()
        dao.claimOrphans(signed.session.serverUrl)
        // The flag is set before the call, so overlapping foregrounds cannot register twice.
        if (deviceRegistered.compareAndSet(false, true)) {
            runCatching { auth.registerDevice() }.onFailure {
                deviceRegistered.set(false) // retry next foreground
            }
        }
        // Runs even when registration failed.
        playSessions.finishIfActive()
        }
    }
}

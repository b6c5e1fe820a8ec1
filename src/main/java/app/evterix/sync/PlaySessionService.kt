/*
 * Runs a foreground service that sends a play heartbeat through UsageEvents once per HEARTBEAT_MS
 * for the session named in its start intent. Each start checks the intent, posts an ongoing
 * low-importance notification, and enters the foreground with the data-sync type. It then cancels
 * any running heartbeat loop and launches a new one on the service-owned IO scope. The loop runs
 * until the next start replaces it or onDestroy cancels the scope.
 */
package app.evterix.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.evterix.R
import app.evterix.data.evterix.UsageEvents
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Carries the play-session heartbeat while the user is in the emulator. This
 * foreground service, not any screen's scope, keeps sending a beat every
 * [HEARTBEAT_MS] until the service is destroyed.
 */
@AndroidEntryPoint
class PlaySessionService : Hilt_PlaySessionService() {

    @Inject lateinit var events: UsageEvents

    // Owned by the service so the loop outlives any screen.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Kept so that a later start can cancel this session's loop before launching its own.
     */
    private var loop: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val sessionId = intent?.getStringExtra(EXTRA_SESSION)
        // A null intent or a missing session id stops the service, and START_NOT_STICKY keeps the
        // system from restarting it.
        if (intent == null || sessionId == null) return stopAndForget()
        // With no ROM extra, -1 is passed to every heartbeat unchanged.
        val romId = intent.getIntExtra(EXTRA_ROM, -1)
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()

        val nm = getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL, getString(R.string.playing_channel), NotificationManager.IMPORTANCE_LOW),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.playing_notification, title))
            .setOngoing(true)
            .build()
        // Before Android Q there are no foreground service types, so 0 is passed.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0,
        )

        // A new session replaces any previous session's loop.
        loop?.cancel()
        loop = scope.launch {
            while (isActive) {
                // The delay comes first, so the first beat goes out one full interval after the
                // start, at 60 s.
                delay(HEARTBEAT_MS)
                events.playHeartbeat(romId, sessionId)
            }
        }
        // If the process is killed, the system restarts the service with this same intent, so the
        // same session resumes.
        return START_REDELIVER_INTENT
    }

    private fun stopAndForget(): Int {
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope also ends the loop that is in its delay.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SESSION = "session"
        const val EXTRA_ROM = "rom"
        const val EXTRA_TITLE = "title"
        private const val CHANNEL = "playing"
        private const val NOTIFICATION_ID = 42
        private const val HEARTBEAT_MS = 60_000L
    }
}

/*
 * Records play-session telemetry. Each public method picks an event name and extra props, then
 * hands them to send. send reads the current session, stamps a random UUID and the current time,
 * and merges the props. It then posts a one-event batch tagged with the session's device id on a
 * background scope. Callers never wait for the network, and calls need no particular order.
 */
package app.evterix.data.evterix

import android.util.Log
import app.evterix.data.auth.Session
import app.evterix.data.auth.SessionStore
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Fire-and-forget play-session telemetry (play_start / play_heartbeat /
 * play_end), posted as [UsageEvent]s with event_id/name/game_id/ts/props.
 *
 * - Nothing is sent without a current session.
 * - A failed POST is logged and dropped; events are not queued or retried.
 */
@Singleton
class UsageEvents @Inject constructor(
    private val supabase: SupabaseApi,
    private val sessions: SessionStore,
) {
    /**
     * SupervisorJob keeps one failed or crashed launch from cancelling the scope, so later events
     * still send.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A null emulator leaves the key out of props rather than sending a JSON null.
     */
    fun playStart(gameId: Int, sessionId: String, emulator: String?) =
        send("play_start", gameId, sessionId, buildMap { if (emulator != null) put("emulator", emulator) })

    fun playHeartbeat(gameId: Int, sessionId: String) =
        send("play_heartbeat", gameId, sessionId)

    fun playEnd(gameId: Int, sessionId: String, durationSeconds: Long) =
        send("play_end", gameId, sessionId, mapOf("duration_s" to durationSeconds))

    private fun send(name: String, gameId: Int, sessionId: String, extra: Map<String, Any> = emptyMap()) {
        // The session is read now and captured by the coroutine, so a later sign-out doesn't
        // affect events already queued.
        val session = sessions.current ?: return
        val ts = Instant.now().toString()
        // Numbers stay numeric, so duration_s 90 becomes 90 rather than "90". Other values become
        // strings. Map plus lets an extra key named session_id override the sessionId argument.
        val props = JsonObject(mapOf("session_id" to JsonPrimitive(sessionId)) +
            extra.mapValues { (_, v) ->
                if (v is Number) JsonPrimitive(v) else JsonPrimitive(v.toString())
            })
        val event = UsageEvent(
            eventId = UUID.randomUUID().toString(),
            name = name,
            gameId = gameId,
            ts = ts,
            props = props,
        )
        scope.launch {
            runCatching { supabase.ingestEvents(IngestEventsRequest(session.deviceId, listOf(event))) }
                .onFailure { Log.w(TAG, "Could not send $name", it) }
        }
    }

    private companion object {
        const val TAG = "UsageEvents"
    }
}

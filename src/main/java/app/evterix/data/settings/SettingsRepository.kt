/*
 * Stores the user's settings in a Preferences DataStore named "settings" and publishes them as a
 * StateFlow of Settings, filling absent keys with the same defaults the Settings constructor uses.
 * Each setter is a suspend edit of one key, and the nullable ones remove their key when given
 * null. Per-game data (preferred player, tags) lives under string keys built from the server URL's
 * hashCode and the ROM id. The one-shot readers take the current snapshot with first() instead of
 * observing.
 */
package app.evterix.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Preferences DataStore holding the user's settings. */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val store = context.settingsDataStore
    // Nothing here cancels this scope, so the eager settings collection below runs for the
    // repository's whole lifetime.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Eagerly starts collecting at construction, so readers see Settings() defaults until
    // DataStore's first emission replaces them.
    val settings: StateFlow<Settings> = store.data
        .map { p ->
            Settings(
                swapAB = p[SWAP_AB] ?: false,
                accentIndex = p[ACCENT] ?: 0,
                wallpaperPath = p[WALLPAPER],
                saveSyncEnabled = p[SAVE_SYNC] ?: true,
                romTreeUri = p[ROM_TREE],
            )
        }
        .stateIn(scope, SharingStarted.Eagerly, Settings())

    suspend fun setSwapAB(v: Boolean) = store.edit { it[SWAP_AB] = v }
    suspend fun setAccent(i: Int) = store.edit { it[ACCENT] = i }
    suspend fun setWallpaper(path: String?) = store.edit {
        if (path == null) it.remove(WALLPAPER) else it[WALLPAPER] = path
    }
    suspend fun setSaveSync(v: Boolean) = store.edit { it[SAVE_SYNC] = v }
    suspend fun setRomTree(uri: String?) = store.edit {
        if (uri == null) it.remove(ROM_TREE) else it[ROM_TREE] = uri
    }

    // The per-ROM choice wins over the platform-wide one. For example, ROM 7 with no "player.rom"
    // entry but with "player.platform.snes" set to some id returns that id, and null comes back
    // only when neither key exists.
    suspend fun preferredPlayer(serverUrl: String, romId: Int, platformSlug: String): String? {
        val p = store.data.first()
        return p[romPlayerKey(serverUrl, romId)] ?: p[platformPlayerKey(platformSlug)]
    }

    // Both keys are written, so a choice made for one ROM also becomes the fallback for every
    // other ROM of that platform that has no choice of its own.
    suspend fun setPreferredPlayer(serverUrl: String, romId: Int, platformSlug: String, playerId: String) =
        store.edit {
            it[romPlayerKey(serverUrl, romId)] = playerId
            it[platformPlayerKey(platformSlug)] = playerId
        }

    // A missing key and a stored value that fails to decode both give an empty map.
    suspend fun gameTags(serverUrl: String, romId: Int): Map<String, String> =
        store.data.first()[gameTagsKey(serverUrl, romId)]
            ?.let { runCatching { Json.decodeFromString(TAGS_SERIALIZER, it) }.getOrNull() }
            ?: emptyMap()

    suspend fun setGameTags(serverUrl: String, romId: Int, tags: Map<String, String>) = store.edit {
        it[gameTagsKey(serverUrl, romId)] = Json.encodeToString(TAGS_SERIALIZER, tags)
    }

    // Keys look like "tags.<hash of serverUrl>.42", one per server and ROM.
    private fun gameTagsKey(serverUrl: String, romId: Int) =
        stringPreferencesKey("tags.${serverUrl.hashCode()}.${romId}")

    companion object {
        val TAGS_SERIALIZER = MapSerializer(String.serializer(), String.serializer())

        val SWAP_AB = booleanPreferencesKey("swap_ab")
        val ACCENT = intPreferencesKey("accent")
        val WALLPAPER = stringPreferencesKey("wallpaper")
        val SAVE_SYNC = booleanPreferencesKey("save_sync")
        val ROM_TREE = stringPreferencesKey("rom_tree")
    }

    // Generic string key/value access.
    suspend fun getString(key: String): String? = store.data.first()[stringPreferencesKey(key)]

    // Same contract as setWallpaper and setRomTree: null deletes the key instead of storing a
    // value.
    suspend fun putString(key: String, value: String?) = store.edit {
        val k = stringPreferencesKey(key)
        if (value == null) it.remove(k) else it[k] = value
    }

    // Uses the same server-hash-plus-id shape as the tag keys, but the "player.rom." prefix keeps
    // the two sets apart.
    private fun romPlayerKey(serverUrl: String, romId: Int) =
        stringPreferencesKey("player.rom.${serverUrl.hashCode()}.${romId}")

    private fun platformPlayerKey(slug: String) =
        stringPreferencesKey("player.platform.${slug}")
}

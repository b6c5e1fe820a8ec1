package app.evterix

import android.os.Environment
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import app.evterix.data.auth.AuthRepository
import app.evterix.data.auth.EmailAuthClient
import app.evterix.data.auth.SessionState
import app.evterix.data.auth.SessionStore
import app.evterix.data.evterix.UsageEvents
import app.evterix.data.local.InstalledRom
import app.evterix.data.remote.ApiProvider
import app.evterix.data.settings.SettingsRepository
import app.evterix.di.AppModule
import app.evterix.launcher.GameLauncher
import app.evterix.shell.PrivateStorage
import app.evterix.sync.FirmwareManager
import app.evterix.sync.PlaySessionManager
import app.evterix.sync.SaveSyncManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The launch and save-sync singletons, built from the app's own classes as Hilt joins them. */
class Wired {
    val app: RetroApp = ApplicationProvider.getApplicationContext()
    val json = AppModule.json()
    val store = SessionStore(app, json)
    private val client = AppModule.okHttp(store, json)
    private val supabase = AppModule.supabaseApi(client, json)
    val dao = AppModule.database(app).installedRoms()
    val settings = SettingsRepository(app)
    val saveSync = SaveSyncManager(ApiProvider(client, json), store, settings)
    val plays = PlaySessionManager(app, settings, dao, saveSync, UsageEvents(supabase, store), json, PrivateStorage())
    val launcher = GameLauncher(
        app, AppModule.platformProfiles(app), dao, settings,
        FirmwareManager(AppModule.gatewayApi(client, json), client), saveSync, plays, PrivateStorage(),
    )

    init {
        // FileProvider keeps the storage roots it first saw in a static cache; each test has its own storage.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Signs [email] in with the code the stand-in sent and registers this device. */
    fun signIn(email: String) = runBlocking {
        store.state.first { it !is SessionState.Loading }
        val auth = AuthRepository(supabase, store, EmailAuthClient(supabase, json), json)
        auth.sendCode(email)
        auth.verifyCode(email, Stands.supabase.lastCode(email))
        auth.registerDevice()
    }

    /** A game as the download job leaves it: its file on external storage and its Library row. */
    fun install(romId: Int, slug: String, fileName: String): InstalledRom = runBlocking {
        val file = ext("Evterix/ROMs/$slug/$fileName", "rom $romId")
        InstalledRom(
            BuildConfig.SAVE_SERVER_URL, romId, 2, slug, slug, "Game $romId", file.path,
            installPath = file.parent, sizeBytes = file.length(), coverUrl = null, installedAt = 1L,
        ).also { dao.upsert(it) }
    }

    companion object {
        fun ext(path: String, text: String? = null): File = File(Environment.getExternalStorageDirectory(), path).apply {
            if (text != null) parentFile!!.mkdirs().also { writeText(text) }
        }
    }
}

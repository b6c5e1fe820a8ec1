package app.evterix

import app.evterix.stubs.AndroidKeyStoreStub
import app.evterix.stubs.GatewayStub
import app.evterix.stubs.SaveServerStub
import app.evterix.stubs.SupabaseStub
import java.net.URI

/** The stand-ins at the addresses the build gave BuildConfig; started once per test JVM. */
object Stands {
    init {
        AndroidKeyStoreStub.install()
    }

    val supabase: SupabaseStub = SupabaseStub.start(URI(BuildConfig.SUPABASE_URL).port, BuildConfig.SUPABASE_KEY, 3600)
    val gateway: GatewayStub = GatewayStub.start(URI(BuildConfig.GATEWAY_URL).port, supabase, 600)
    val saves: SaveServerStub = SaveServerStub.start(URI(BuildConfig.SAVE_SERVER_URL).port)
}

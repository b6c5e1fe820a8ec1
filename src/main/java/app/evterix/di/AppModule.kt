/*
 * Hilt module that builds the app-wide singletons. One Json configuration is shared by the
 * Retrofit converters and the token authenticator. One authenticated OkHttp client backs both
 * Retrofit APIs. The module also provides the Room database with its migrations and a
 * PlatformProfiles index parsed from bundled assets.
 */
package app.evterix.di

import android.content.Context
import androidx.room.Room
import app.evterix.BuildConfig
import app.evterix.data.auth.AuthInterceptor
import app.evterix.data.auth.SessionStore
import app.evterix.data.auth.TokenAuthenticator
import app.evterix.data.evterix.Evterix
import app.evterix.data.evterix.GatewayApi
import app.evterix.data.evterix.SupabaseApi
import app.evterix.data.local.AppDatabase
import app.evterix.data.local.InstalledRomDao
import app.evterix.launcher.PlatformProfiles
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun json(): Json = Json {
        // Extra response fields are ignored, so new server fields do not break parsing.
        ignoreUnknownKeys = true
        // Null properties are omitted when encoding, and a missing nullable field decodes as null.
        explicitNulls = false
        // A null or unknown value for a non-null property that has a default falls back to that
        // default instead of failing.
        coerceInputValues = true
    }

    @Provides
    @Singleton
    fun okHttp(sessions: SessionStore, json: Json): OkHttpClient {
        // This client has timeouts only. TokenAuthenticator gets it, so requests it makes through
        // it bypass AuthInterceptor and this authenticator.
        val bare = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        // newBuilder keeps the timeouts and shares the connection pool with the bare client.
        return bare.newBuilder()
            .addInterceptor(AuthInterceptor(sessions))
            .authenticator(TokenAuthenticator(sessions, bare, json))
            .apply {
                // Logging exists only in debug builds. It is added after AuthInterceptor, so it
                // sees the Authorization header, which redactHeader masks if header logging is
                // ever enabled.
                if (BuildConfig.DEBUG) {
                    addInterceptor(
                        HttpLoggingInterceptor().apply {
                            level = HttpLoggingInterceptor.Level.BASIC
                            redactHeader("Authorization")
                        },
                    )
                }
            }
            .build()
    }

    @Provides
    @Singleton
    fun supabaseApi(client: OkHttpClient, json: Json): SupabaseApi =
        retrofit(Evterix.supabaseUrl, client, json).create(SupabaseApi::class.java)

    @Provides
    @Singleton
    fun gatewayApi(client: OkHttpClient, json: Json): GatewayApi =
        retrofit(Evterix.gatewayUrl, client, json).create(GatewayApi::class.java)

    /**
     * Both APIs share the same client, auth and Json. Only the base URL from Evterix differs.
     */
    private fun retrofit(base: HttpUrl, client: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    /**
     * Room refuses to open an older database file when no migration path covers its version. These
     * two migrations carry schema 1 or 2 up to 3.
     */
    @Provides
    @Singleton
    fun database(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "evterix.db")
            .addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3)
            .build()

    /**
     * This is not scoped, but it always reads from the singleton database, so every DAO talks to
     * the same instance.
     */
    @Provides
    fun installedRomDao(db: AppDatabase): InstalledRomDao = db.installedRoms()

    /** Parses the bundled platform JSONs (skipping unreadable ones) and the RomM alias table. */
    @Provides
    @Singleton
    fun platformProfiles(@ApplicationContext context: Context): PlatformProfiles {
        // A profile that fails to open or parse is dropped without notice.
        val dir = "daijishou/platforms"
        val profiles = context.assets.list(dir).orEmpty()
            .filter { it.endsWith(".json") }
            .mapNotNull { name ->
                runCatching {
                    val text = context.assets.open("$dir/$name").bufferedReader().use { it.readText() }
                    PlatformProfiles.parseProfile(text)
                }.getOrNull()
            }
        // Unlike the profiles, failures in the alias file are not caught, so they propagate out of
        // this provider.
        val aliases = PlatformProfiles.parseAliases(
            context.assets.open("daijishou/romm_aliases.json").bufferedReader().use { it.readText() },
        )
        return PlatformProfiles(profiles, aliases)
    }
}

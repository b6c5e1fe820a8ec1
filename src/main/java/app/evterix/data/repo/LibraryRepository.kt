package app.evterix.data.repo

import app.evterix.data.auth.Session
import app.evterix.data.auth.SessionState
import app.evterix.data.auth.SessionStore
import app.evterix.data.evterix.Evterix
import app.evterix.data.evterix.GameRow
import app.evterix.data.evterix.GameSort
import app.evterix.data.evterix.PlatformRow
import app.evterix.data.evterix.RandomGameRequest
import app.evterix.data.evterix.SupabaseApi
import app.evterix.data.local.InstalledRom
import app.evterix.data.local.InstalledRomDao
import app.evterix.data.remote.PlatformDto
import app.evterix.data.remote.RomDto
import app.evterix.data.remote.RomPageDto

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.random.Random

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * Reads the game library from evterix's Supabase PostgREST API.
 */
@Singleton
class LibraryRepository @Inject constructor(
    private val supabase: SupabaseApi,
    private val sessions: SessionStore,
    private val installed: InstalledRomDao,
) {
    /** The active session, or throws. */
    fun session(): Session =
        sessions.current ?: error("Not signed in")

    /**
     * Platforms with no games are hidden.
     */
    suspend fun platforms(): List<PlatformDto> =
        supabase.platforms().map { it.toDto() }.filter { it.romCount > 0 }

    /**
     * One page of games narrowed by an optional platform, search term, and [sort]. The filtered
     * total comes from the `Content-Range` header.
     */
    suspend fun roms(
        platformId: Int?,
        search: String?,
        offset: Int,
        limit: Int = PAGE_SIZE,
        sort: GameSort = GameSort.Name,
    ): RomPageDto {
        val filters = buildMap {
            platformId?.let { put("platform_id", "eq.$it") }
            // searchTerm strips the characters that would break the `or` group, and a blank term
            // adds no filter. Otherwise this does a case-insensitive match on either title column,
            // with `*` as the wildcard.
            search?.let { searchTerm(it) }?.let { q -> put("or", "(title.ilike.*$q*,title_zh.ilike.*$q*)") }
        }
        val res = supabase.games(filters, limit, offset, order = sort.order)
        val body = res.body()
        // A failed status and a missing body both surface as IOException.
        if (!res.isSuccessful || body == null) throw IOException("HTTP ${res.code()}")
        // A header like "0-59/1234" gives 1234. A missing header or a non-numeric count such as
        // "*" leaves total null.
        val total = res.headers()["Content-Range"]?.substringAfter('/')?.toIntOrNull()
        return RomPageDto(
            items = body.map { it.toRomDto() },
            total = total,
            limit = limit,
            offset = offset,
        )
    }

    suspend fun rom(id: Int): RomDto {
        // Only one row is needed, so the total count is skipped. An empty successful body means
        // the game is missing; any other failure reports the status code.
        val res = supabase.games(mapOf("id" to "eq.$id"), limit = 1, offset = 0, prefer = "count=none")
        return res.body()?.firstOrNull()?.toRomDto()
            ?: throw IOException(if (res.isSuccessful) "Game not found" else "HTTP ${res.code()}")
    }

    /**
     * A few large cover URLs for a platform. Fetches [count] items starting at a random offset
     * so the covers vary between calls.
     */
    suspend fun platformCovers(platform: PlatformDto, count: Int = 5): List<String> {
        // nextInt needs a positive bound, so small platforms start at 0. With romCount 12 and
        // count 5, the offset falls in 0..6, so the page is always full.
        val offset = if (platform.romCount > count) Random.nextInt(platform.romCount - count) else 0
        // Games without any cover are dropped, so fewer than count URLs may come back.
        return roms(platform.id, null, offset, count).items.mapNotNull { coverUrl(it, large = true) }
    }

    /** A random game on [platform]; null on an empty result. */
    suspend fun randomRom(platform: PlatformDto): RomDto? =
        supabase.randomGame(RandomGameRequest(platform.id)).firstOrNull()?.toRomDto()

    /**
     * Scope a per-server Flow to the active session, switching whenever the user signs in or out
     * so installed rows of one server never show for another; emits [empty] while signed out.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> perServer(block: (String) -> Flow<T>, empty: T): Flow<T> =
        sessions.state.flatMapLatest { state ->
            if (state is SessionState.SignedIn) block(state.session.serverUrl) else flowOf(empty)
        }

    /** Games downloaded to this device for the active server. */
    fun installedRoms(): Flow<List<InstalledRom>> =
        perServer({ installed.observeAll(it) }, emptyList())

    /**
     * Emits null while signed out and re-subscribes whenever the session changes.
     */
    fun installedRom(romId: Int): Flow<InstalledRom?> =
        perServer({ installed.observe(it, romId) }, null)

    /** The installed row for [romId] on the active server, or null when signed out or not installed. */
    suspend fun installedRomOnce(romId: Int): InstalledRom? =
        sessions.current?.let { installed.get(it.serverUrl, romId) }

    /** A platform's logo URL, delegated to [Evterix.platformLogoUrl]. */
    fun platformLogoUrl(slug: String): String = Evterix.platformLogoUrl(slug)

    /**
     * The cover image: the large or small cover path per [large] when set, else the large or small
     * cover URL (the large one when no small one is set); null when none is set.
     */
    fun coverUrl(rom: RomDto, large: Boolean = false): String? =
        (if (large) rom.pathCoverLarge else rom.pathCoverSmall)?.takeIf { it.isNotBlank() }
            ?: (if (large) rom.urlCover else rom.urlCoverSmall ?: rom.urlCover)?.takeIf { it.isNotBlank() }

    companion object {
        const val PAGE_SIZE = 60

        /**
         * Sanitize free text for PostgREST's comma/paren-delimited `or` filter: replace `,` `(`
         * `)` `*` `"` `\` `%` with spaces, trim, collapse whitespace; null when nothing remains.
         */
        fun searchTerm(raw: String): String? =
            raw.replace(Regex("""[,()*"\\%]"""), " ")
                .trim().replace(Regex("\\s+"), " ").takeIf { it.isNotEmpty() }
    }
}

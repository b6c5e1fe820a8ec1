package app.evterix.launcher

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.Preferences
import app.evterix.data.local.InstalledRom
import app.evterix.data.local.InstalledRomDao
import app.evterix.data.settings.SettingsRepository
import app.evterix.shell.PrivateStorage
import app.evterix.sync.FirmwareManager
import app.evterix.sync.PlaySessionManager
import app.evterix.sync.SaveSyncManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Builds and fires the emulator activity intent for a ROM.
 *
 * Each platform profile has an ordered list of players (emulator options). The chosen player's
 * am-start arguments are filled with `{file.path}` / `{file.uri}` / `{file.name}` / `{file.mime}`
 * from the downloaded ROM plus the game's launch tags.
 */
@Singleton
class GameLauncher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profiles: PlatformProfiles,
    private val dao: InstalledRomDao,
    private val settings: SettingsRepository,
    internal val firmware: FirmwareManager,
    internal val saveSync: SaveSyncManager,
    private val playSessions: PlaySessionManager,
    private val privateStorage: PrivateStorage,
) {
    private val pm get() = context.packageManager

    /** Players that accept this ROM and whose target app is installed, ranked for launch. */
    fun options(rom: InstalledRom): List<LaunchOption> {
        val profile = profiles.forRommSlug(rom.platformSlug) ?: return emptyList()
        val fileName = File(rom.launchPath).name
        // Rank by launch type; the profile's own index is passed along so its order breaks ties.
        val retroArchFirst = profile.platform.uniqueId in RetroArch.FIRST_ON_PLATFORMS
        // The index is taken before filtering, so ties keep the profile's original player order.
        return profile.playerList
            .mapIndexed { i, p -> i to p }
            .filter { (_, p) -> p.accepts(fileName) }
            .sortedBy { (i, p) ->
                val spec = AmStartParser.parse(p.amStartArguments)
                RetroArch.launchRank(spec, i, retroArchFirst)
            }
            .map { (_, p) -> LaunchOption(p, p.packageName) }
            .filter { isLaunchable(it.player) }
    }

    /** The player to launch by default: user's remembered choice, else the first usable option. */
    suspend fun defaultOption(rom: InstalledRom): LaunchOption? {
        val options = options(rom)
        val remembered = settings.preferredPlayer(rom.serverUrl, rom.romId, rom.platformSlug)
        // A remembered player that is no longer among the options falls back to the first option.
        return options.find { it.player.key == remembered } ?: options.firstOrNull()
    }

    /**
     * How save syncing will be handled for this game with the player/core it would launch:
     * a resolvable save target → synced; a reported unsupported reason → cannot sync; neither
     * → unknown.
     */
    fun saveSupport(rom: InstalledRom, player: PlatformProfile.Player): SaveSupport {
        val spec = RetroArch.expandCore(AmStartParser.parse(player.amStartArguments))
        // Parsed without variables, so only the component and core matter here, not the ROM file.
        val r = PlaySessionManager.resolveSaves(context, spec.component?.packageName, RetroArch.coreId(spec), rom, privateStorage)
        return when {
            r.target != null -> SaveSupport.Synced
            r.unsupported != null -> SaveSupport.Unsupported(r.unsupported)
            else -> SaveSupport.Unknown
        }
    }

    /** Remember [player] as the launch default for this ROM. Returns the updated settings. */
    suspend fun remember(rom: InstalledRom, player: PlatformProfile.Player) =
        settings.setPreferredPlayer(rom.serverUrl, rom.romId, rom.platformSlug, player.key)

    suspend fun launch(rom: InstalledRom, player: PlatformProfile.Player? = null): LaunchResult {
        val profile = profiles.forRommSlug(rom.platformSlug) ?: return LaunchResult.NoProfile(rom.platformSlug)
        // An explicitly passed player skips the acceptance and installed-app checks. The
        // NoEmulator list holds up to 5 distinct accepting players, installed or not.
        val target = player ?: defaultOption(rom)?.player
            ?: return LaunchResult.NoEmulator(
                profile.playerList.filter { it.accepts(File(rom.launchPath).name) }.map { it.name }.distinct().take(5),
            )

        // Per-game tags are added after the built-in variables, so a tag with the same key
        // overrides file.path, file.uri, file.name or file.mime.
        val spec0 = AmStartParser.parse(target.amStartArguments, variables(rom) + tags(rom))
        val missing = spec0.missingVariables
        if (missing.isNotEmpty()) return LaunchResult.MissingTags(target, missing.map { LaunchTags.tagName(it) })
        val spec = RetroArch.expandCore(spec0)
        Log.i(TAG, "Launching ${rom.name} with ${target.name}: $spec")

        // Resolve the save target + core before the emulator opens.
        val component = spec.component
        val resolved = PlaySessionManager.resolveSaves(context, component?.packageName, RetroArch.coreId(spec), rom, privateStorage)

        // Best-effort BIOS/firmware fetch and save sync, each bounded by a timeout. Failures are
        // only logged, so they never abort the launch.
        withTimeoutOrNull(PREPARE_TIMEOUT_MS) {
            runCatching { firmware.installMissing(rom.platformId) }
                .onFailure { Log.w(TAG, "BIOS install failed", it) }
        }
        withTimeoutOrNull(PREPARE_TIMEOUT_MS) {
            // The save target resolved above is used here so saves are downloaded to where this
            // player and core will read them.
            runCatching { saveSync.sync(rom, resolved.target, beforeLaunch = true) }
                .onFailure { Log.w(TAG, "Pre-launch sync failed", it) }
        }

        // Start the play session before the emulator is opened.
        playSessions.start(rom, component?.packageName, RetroArch.coreId(spec))

        return try {
            val intent = spec.toIntent()
            context.startActivity(intent)
            // RetroArch gets the launch intent a second time after a short delay.
            if (RetroArch.isRetroArch(spec)) {
                // The resend only happens after the first start succeeded. A failed resend is only
                // logged and the launch still counts as Launched.
                delay(RETROARCH_RESEND_MS)
                runCatching { context.startActivity(intent) }
                    .onFailure { Log.w(TAG, "RetroArch resend failed", it) }
            }
            // Marked as played only once the activity start has not thrown.
            dao.markPlayed(rom.serverUrl, rom.romId, System.currentTimeMillis())
            LaunchResult.Launched(target)
        } catch (e: ActivityNotFoundException) {
            playSessions.cancel()
            LaunchResult.Error("${target.name}: ${e.message}")
        } catch (e: SecurityException) {
            playSessions.cancel()
            LaunchResult.Error("${target.name}: ${e.message}")
        }
    }

    /** Per-game launch tags: stored values merged with ones detected from the ROM's files and metadata. */
    private suspend fun tags(rom: InstalledRom): Map<String, String> {
        val stored = settings.gameTags(rom.serverUrl, rom.romId)
        // Tags derived from .dpt files for the ROM...
        val fromRomDir = LaunchTags.fromDptFiles(File(rom.launchPath))
        // ...and from the recorded title id / Steam id.
        val fromMetadata = LaunchTags.fromMetadata(rom.titleId, rom.steamId)
        return LaunchTags.merge(stored, fromRomDir, fromMetadata)
    }

    suspend fun saveTags(rom: InstalledRom, values: Map<String, String>): Preferences {
        // Given values replace stored ones with the same key, and other stored keys are kept.
        val merged = settings.gameTags(rom.serverUrl, rom.romId) + values
        return settings.setGameTags(rom.serverUrl, rom.romId, merged)
    }

    /** Built-in variables only — per-game tags come from [tags]. */
    private fun variables(rom: InstalledRom): Map<String, String> {
        val file = File(rom.launchPath)
        // A stored launch URI wins. Otherwise FileProvider needs a provider with the authority
        // "<package>.files" covering this file, or it throws.
        val uri = rom.launchUri ?: FileProvider.getUriForFile(context, "${context.packageName}.files", file).toString()
        return mapOf(
            "file.path" to file.absolutePath,
            "file.uri" to uri,
            "file.name" to file.name,
            "file.mime" to mimeOf(file),
        )
    }

    private fun LaunchSpec.toIntent(): Intent {
        val spec = this
        val mimeType = spec.mimeType
        return Intent().apply {
            spec.component?.let { setComponent(ComponentName(it.packageName, it.className)) }
            spec.action?.let { setAction(it) }
            val dataUri = spec.data?.let(Uri::parse)
            when {
                // Intent.setData clears the type and setType clears the data, so when both are
                // present they must be set together with setDataAndType.
                dataUri != null && mimeType != null -> setDataAndType(dataUri, mimeType)
                dataUri != null -> data = dataUri
                mimeType != null -> type = mimeType
            }
            spec.categories.forEach { addCategory(it) }
            for (e in spec.extras) when (e) {
                is LaunchSpec.Extra.Str -> putExtra(e.key, e.value)
                is LaunchSpec.Extra.Bool -> putExtra(e.key, e.value)
                is LaunchSpec.Extra.Int -> putExtra(e.key, e.value)
                is LaunchSpec.Extra.Long -> putExtra(e.key, e.value)
                is LaunchSpec.Extra.StrArray -> putExtra(e.key, e.value.toTypedArray())
            }
            // NEW_TASK is always added because the activity is started from the application
            // context rather than from an activity.
            addFlags(spec.flags or Intent.FLAG_ACTIVITY_NEW_TASK)

            // Grant the target app access to the ROM URI and any content:// values passed in extras.
            val candidates = buildList {
                dataUri?.let(::add)
                spec.extras.forEach { e -> (e as? LaunchSpec.Extra.Str)?.value?.let { v -> if (v.startsWith("content://")) add(Uri.parse(v)) } }
            }
            candidates.filter { it.scheme == ContentResolver.SCHEME_CONTENT }
                .forEach { grantUri ->
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // The intent's grant flags cover only its data URI, so URIs carried in extras
                    // also need an explicit grant to the target package. Without a component, only
                    // the intent flags apply. A failed grant is ignored.
                    spec.component?.packageName?.let { pkg ->
                        runCatching {
                            context.grantUriPermission(pkg, grantUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        }
                    }
                }
        }
    }

    private fun isLaunchable(player: PlatformProfile.Player): Boolean {
        val spec = AmStartParser.parse(player.amStartArguments)
        spec.component?.let { c ->
            return try {
                pm.getActivityInfo(ComponentName(c.packageName, c.className), 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        // A player with neither a component nor an action is never launchable.
        return spec.action?.let { pm.queryIntentActivities(Intent(it), 0).isNotEmpty() } == true
    }

    /**
     * The extension is lowercased before lookup, so "Game.GBA" is looked up as "gba". Unknown
     * extensions fall back to application/octet-stream.
     */
    private fun mimeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
            ?: "application/octet-stream"

    private companion object {
        const val TAG = "GameLauncher"
        const val PREPARE_TIMEOUT_MS = 10_000L
        const val RETROARCH_RESEND_MS = 1_500L
    }
}

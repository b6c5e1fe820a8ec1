/*
 * Builds the ROM detail screen. RomDetailScreen collects the view model's ROM state and its
 * one-shot launch messages, shows a loading, error or detail view, and turns each message into a
 * snackbar. Detail collects many more view-model flows and lays out the cover, metadata chips, one
 * primary action, ratings, the emulator line, the summary and reviews, plus dialogs for tags,
 * rating and emulator choice. The primary action is chosen in a fixed order: installed, then
 * missing storage access, then download. Each of those branches attaches the same FocusRequester,
 * so whichever one is on screen is the one that gets focus.
 */
package app.evterix.ui.store

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.evterix.R
import app.evterix.download.DownloadState
import app.evterix.launcher.LaunchResult
import app.evterix.launcher.SaveSupport
import app.evterix.sync.UnsupportedSaves
import app.evterix.ui.components.BlurredImage
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.ChromeInsets
import app.evterix.ui.components.CoverArt
import app.evterix.ui.components.DpadScrollText
import app.evterix.ui.components.ErrorState
import app.evterix.ui.components.GamepadDialog
import app.evterix.ui.components.GlassDialogPanel
import app.evterix.ui.components.GlassProgressBar
import app.evterix.ui.components.Loading
import app.evterix.ui.components.Pill
import app.evterix.ui.components.TitleText
import app.evterix.ui.components.dpadEscapes
import app.evterix.ui.components.fadeEdges
import app.evterix.ui.components.formatBytes
import app.evterix.ui.components.formatDuration
import app.evterix.ui.components.liquidGlass
import app.evterix.ui.downloads.downloadStatus
import app.evterix.ui.theme.Surfaces
import kotlinx.coroutines.delay

// Reads the ROM state, shows a loading, error or detail view, and shows launch
// messages on a snackbar.
@Composable
fun RomDetailScreen(onBack: () -> Unit, vm: RomDetailViewModel = hiltViewModel()) {
    // Only the Ready state reaches Detail, so every flow Detail collects is read only once the ROM
    // itself has loaded.
    val romState by vm.rom.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Templates keep a literal "%s" so the message detail can be filled in later.
    val noProfile = stringResource(R.string.launch_no_profile, "%s")
    // Each template is resolved here, while composition is active, because the collector below
    // runs in a coroutine where stringResource cannot be called.
    val noEmulator = stringResource(R.string.launch_no_emulator, "%s")
    val missingTags = stringResource(R.string.launch_missing_tags, "%s")
    val failed = stringResource(R.string.launch_failed, "%s")
    // Keyed on Unit, so this starts once when the screen enters composition and collects messages
    // until the screen leaves it.
    LaunchedEffect(Unit) {
        vm.messages.collect { msg ->
            val text = when (msg) {
                is LaunchResult.NoProfile ->
                    String.format(noProfile, msg.platformSlug)
                is LaunchResult.NoEmulator ->
                    String.format(noEmulator, msg.suggestions.joinToString())
                is LaunchResult.MissingTags ->
                    String.format(missingTags, msg.tags.joinToString(", "))
                is LaunchResult.Error ->
                    String.format(failed, msg.message)
                is LaunchResult.Launched -> return@collect
            }
            // showSnackbar suspends until the snackbar is dismissed or times out, so later
            // messages wait their turn instead of replacing the current one.
            snackbar.showSnackbar(text)
        }
    }
    Box(Modifier.fillMaxSize()) {
        // Loading shows the spinner, Error offers a retry through vm.load, and Ready hands the
        // unwrapped value to Detail.
        when (val s = romState) {
            Loadable.Loading -> Loading()
            is Loadable.Error -> ErrorState(s.message, onRetry = vm::load)
            is Loadable.Ready -> Detail(s.value, vm, onBack)
        }
        // Placed after the state view inside the Box, so the snackbar is drawn on top of whichever
        // view is showing.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

//============================
// Detail
//============================
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Detail(rom: RomDetailUi, vm: RomDetailViewModel, onBack: () -> Unit) {
    // Each flow is collected on its own, and a change in any one of them recomposes Detail.
    val install by vm.installed.collectAsStateWithLifecycle()
    val download by vm.download.collectAsStateWithLifecycle()
    val options by vm.options.collectAsStateWithLifecycle()
    val selected by vm.current.collectAsStateWithLifecycle()
    val launching by vm.launching.collectAsStateWithLifecycle()
    val missingTags by vm.missingTags.collectAsStateWithLifecycle()
    val saveSupport by vm.saveSupport.collectAsStateWithLifecycle()
    val ratings by vm.ratings.collectAsStateWithLifecycle()
    val ratingDialog by vm.rating.collectAsStateWithLifecycle()
    // The context is used for the content resolver in the folder picker and for starting the view
    // model's storage-access intent.
    val context = LocalContext.current
    // Focus for the primary action, requested on resume and whenever the
    // install, access or download state changes.
    val actionFocus = remember { FocusRequester() }
    // Plain local UI state, so the chooser closes if this composable leaves composition.
    var showEmulatorChooser by remember { mutableStateOf(false) }
    val hasAccess by vm.hasAccess.collectAsStateWithLifecycle()

    // Runs on every resume, so access granted on another screen is picked up when the user
    // returns. requestFocus throws if no composable has attached actionFocus yet, hence
    // runCatching.
    LifecycleResumeEffect(Unit) {
        vm.refreshAccess()
        runCatching { actionFocus.requestFocus() }
        // LifecycleResumeEffect requires its block to end with onPauseOrDispose; here there is
        // nothing to undo.
        onPauseOrDispose { }
    }

    // SAF picker: on select, persist the permission and hand the folder to the VM.
    // Receives `null` on cancel -> does nothing.
    val pickFolder =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            // A persistable grant keeps the tree readable and writable after the app restarts, not
            // just for this session.
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // The tree URI is passed on as its string form.
            vm.onFolderPicked(uri.toString())
        }

    // Keyed on whether an install exists, on access, and on the download state's class rather than
    // its value. For example, Running at 10% then Running at 11% does not refocus, but Running to
    // Failed does. The 30 ms delay lets the newly shown branch attach actionFocus before focus is
    // requested.
    LaunchedEffect(install != null, hasAccess, download::class) {
        delay(30)
        runCatching { actionFocus.requestFocus() }
    }

    // The A-button hint follows the same priority as the action branches below: play when
    // installed, otherwise pick folder or grant permission when access is missing, otherwise
    // download.
    ChromeHints(
        rom.title,
        Btn.A to stringResource(
            if (install != null) {
                R.string.hint_play
            } else if (!hasAccess) {
                if (vm.needsFolderPick) R.string.pick_folder else R.string.grant_permission
            } else {
                R.string.download
            }
        ),
        Btn.B to stringResource(R.string.hint_back),
    )

    // Scroll state shared by the info column and the summary's D-pad scrolling.
    // The padding lives INSIDE the scrolled content so it scrolls with the text.
    val detailScroll = rememberScrollState()
    // Updated on every layout pass of the info column, and read lazily by the summary through its
    // viewport lambda.
    var textViewport by remember { mutableStateOf(Rect.Zero) }

    Box(Modifier.fillMaxSize()) {
        // Layer order (later = on top): slight blur; darkest on the right behind the glass panel.
        BlurredImage(rom.coverUrl, Modifier.fillMaxSize(), alpha = 0.60f)
        // The dimming deepens from left to right: 25% black at the left edge, 70% at 55% of the
        // width, and 85% at the right edge.
        Box(Modifier.fillMaxSize().background(
            Brush.horizontalGradient(0f to Color.Black.copy(0.25f), 0.55f to Color.Black.copy(0.7f), 1f to Color.Black.copy(0.85f))))

        // ChromeInsets are applied first, then the extra 18/10 dp margin inside them.
        Row(
            modifier = Modifier.fillMaxSize().padding(ChromeInsets).padding(horizontal = 18.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The 0.38 and 0.62 weights share the width that is left after the 20 dp gap between
            // the cover and the panel.
            CoverArt(rom.coverUrl, rom.title, Modifier.weight(0.38f).fillMaxHeight().padding(vertical = 6.dp), radius = 12.dp)

            // Wide glass panel: subtle layer for legibility, no heavy fill.
            Box(
                modifier = Modifier
                    .weight(0.62f)
                    .fillMaxHeight()
                    .liquidGlass(RoundedCornerShape(26.dp), tint = Color.White.copy(alpha = 0.06f)),
                contentAlignment = Alignment.TopStart,
            ) {
                // onGloballyPositioned comes before verticalScroll, so it measures the fixed
                // visible column, not the taller scrolled content.
                Column(
                    // Window bounds of the scrolling column, used as the summary's viewport.
                    modifier = Modifier.fillMaxSize()
                        .onGloballyPositioned { textViewport = it.boundsInWindow() }
                        .fadeEdges()
                        .verticalScroll(detailScroll).padding(horizontal = 20.dp, vertical = 18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A long title wraps to at most three lines.
                    TitleText(rom.title, style = MaterialTheme.typography.headlineMedium, maxLines = 3)

                    // Metadata chips, wrapping onto new lines.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Entries that do not apply are null and are dropped by filterNotNull, so
                        // they leave no empty chip. For example, an unplayed ROM with no ratings
                        // and online mode shows only platform, size and regions, if regions is
                        // non-null.
                        listOf(rom.platformName, formatBytes(rom.sizeBytes), rom.regions,
                            // Play time: only when it has actually been played (>0).
                            install?.playSeconds?.takeIf { it > 0 }?.let { stringResource(R.string.play_time, formatDuration(it)) },
                            // Aggregate downloads / plays, omitted when zero.
                            ratings?.stats?.downloads?.takeIf { it > 0 }?.let { stringResource(R.string.stat_downloads, it.toInt()) },
                            ratings?.stats?.plays?.takeIf { it > 0 }?.let { stringResource(R.string.stat_plays, it.toInt()) },
                            if (rom.offline) stringResource(R.string.offline_mode) else null,
                        )
                            .filterNotNull()
                            .forEach { MetaChip(it) }
                    }

                    // The install branch wins even without storage access. The download row is
                    // reachable only when nothing is installed and access is granted.
                    if (install != null) {
                        // Actions for an installed game.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // While a launch is in progress the label switches and the pill is
                            // disabled, so repeated presses cannot start a second launch.
                            Pill(stringResource(if (launching) R.string.launching else R.string.play), Icons.Default.PlayArrow, onClick = vm::play, modifier = Modifier.focusRequester(actionFocus), primary = true, enabled = !launching)
                            // The change-emulator pill appears only when there is more than one
                            // option to choose from.
                            if (options.size > 1) {
                                Pill(stringResource(R.string.change_emulator), Icons.Default.SwapHoriz, onClick = { showEmulatorChooser = true })
                            }
                            Pill(stringResource(R.string.delete), Icons.Default.DeleteOutline, onClick = { vm.uninstall(); })
                        }
                    } else if (!hasAccess) {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The explanation text follows the same needsFolderPick switch as the
                            // button below it.
                            Text(stringResource(if (vm.needsFolderPick) R.string.pick_folder_needed else R.string.storage_permission_needed), color = Surfaces.textDim, style = MaterialTheme.typography.bodyMedium)
                            // Folder-pick mode opens the system tree picker with no start
                            // location. Otherwise the VM's intent is started, and nothing happens
                            // when the device has no such screen.
                            Pill(stringResource(if (vm.needsFolderPick) R.string.pick_folder else R.string.grant_permission), Icons.Default.FolderOpen, onClick = {
                                if (vm.needsFolderPick) pickFolder.launch(null)
                                else runCatching { context.startActivity(vm.storageAccessIntent()) }
                            }, modifier = Modifier.focusRequester(actionFocus), primary = true)
                        }
                    } else {
                        // download is wrapped in a lambda while cancel is passed as a reference;
                        // both only forward to the view model.
                        DownloadRow(download, actionFocus, { vm.download() }, vm::cancel)
                    }

                    // Score summary; opens the rating dialog.
                    ratings?.let { RatingSummary(it, onRate = { vm.openRating(true) }) }
                    // The emulator line and save support only matter for an installed copy.
                    if (install != null) {
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            // Only the part of the player name after " - " is shown, so "X - Y"
                            // becomes "Y". A name without " - " is shown whole. With no selection,
                            // a "no emulator installed" text is shown instead.
                            Text(selected?.let { stringResource(R.string.emulator_label, it.player.name.substringAfter(" - ")) } ?: stringResource(R.string.no_emulator_installed), color = Surfaces.textDim, style = MaterialTheme.typography.bodyMedium)
                            // Whether in-game save works with the current emulator.
                            saveSupport?.let { SaveSupportLine(it) }
                        }
                    }
                    // The summary shares detailScroll with the column, so D-pad scrolling in the
                    // text moves the whole panel.
                    rom.summary?.let {
                        // 21sp line height for the summary.
                        DpadScrollText(it, style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 21.sp), color = Color.White.copy(alpha = 0.82f),
                            scroll = detailScroll, viewport = { textViewport })
                    }

                    // Reviews.
                    ratings?.let { ReviewList(it.reviews) }
                }
            }
        }
    }

    // Asks for tags.
    missingTags?.let { tags -> TagsDialog(tags, onSubmit = vm::submitTags, onDismiss = vm::dismissTags) }

    // Review + own score.
    if (ratingDialog.open) {
        // The dialog's visibility, busy flag and error all come from the view model's rating
        // state; dismissing only closes it through openRating(false).
        RateDialog(
            mine = ratings?.mine,
            busy = ratingDialog.busy,
            error = ratingDialog.error,
            // Play time of the installed copy, 0 when not installed.
            playSeconds = install?.playSeconds ?: 0L,
            onConfirm = vm::submitRating,
            onRemove = vm::deleteRating,
            onDismiss = { vm.openRating(false) },
        )
    }

    // The chooser is only shown from the change-emulator pill, which exists only when there is
    // more than one option.
    if (showEmulatorChooser) {
        // Both values are remembered inside the if, so they start fresh each time the chooser
        // opens.
        val chooserFocus = remember { FocusRequester() }
        var firstFocusPlaced by remember { mutableStateOf(false) }
        // Retries the focus request until the dialog content has taken focus.
        LaunchedEffect(Unit) {
            // At most 20 attempts, 50 ms apart, so retrying stops after about one second. The
            // first attempt comes after 50 ms, and the loop exits as soon as focus lands in the
            // panel.
            repeat(20) {
                if (firstFocusPlaced) return@LaunchedEffect
                delay(50)
                runCatching { chooserFocus.requestFocus() }
            }
        }
        // Dismissing only hides the chooser; the current choice stays as it was.
        GamepadDialog(onDismiss = { showEmulatorChooser = false }) {
            GlassDialogPanel(
                title = stringResource(R.string.choose_emulator),
                modifier = Modifier.onFocusChanged { if (it.hasFocus) firstFocusPlaced = true },
            ) {
                // Only the pill for the current choice gets chooserFocus, so focus starts on it.
                // If the selection is not among the options, nothing takes the requester and the
                // retries simply run out.
                options.forEach { option ->
                    Pill(
                        option.player.name,
                        Icons.Default.PlayArrow,
                        onClick = {
                            vm.choose(option)
                            showEmulatorChooser = false
                        },
                        modifier = if (option == selected) Modifier.focusRequester(chooserFocus) else Modifier,
                        primary = option == selected,
                    )
                }
            }
        }
    }

}

// Download row of the ROM detail screen: shows the download action, or the
// cancel action and live status while a download is queued, running or retrying.

@Composable
private fun DownloadRow(
    download: DownloadState,
    focus: FocusRequester,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Queued, Running and Retrying count as active; every other state shows the download
        // button.
        val running = download is DownloadState.Running ||
            download == DownloadState.Queued ||
            download is DownloadState.Retrying
        if (!running) {
            Pill(stringResource(R.string.download), Icons.Default.Download, onDownload, Modifier.focusRequester(focus), true)
            // The failure message sits under the download button, so a retry is a single press
            // away.
            if (download is DownloadState.Failed) {
                Text(
                    stringResource(R.string.download_failed, download.message),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The cancel pill takes the shared focus requester while a download is active, so
                // focus stays on the row's action.
                Pill(stringResource(R.string.cancel), Icons.Default.Close, onCancel, Modifier.focusRequester(focus))
                Text(downloadStatus(download), style = MaterialTheme.typography.labelLarge)
            }
            // Retrying may carry no reason, and then no extra line is shown.
            if (download is DownloadState.Retrying && download.reason != null) {
                Text(download.reason, color = Surfaces.textDim, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Percent is clamped at 0 only from below: -1 gives 0f and 55 gives 0.55f.
        if (download is DownloadState.Running) {
            GlassProgressBar(download.percent.coerceAtLeast(0) / 100f)
        }
    }
}

/**
 * Shows one text field per missing tag. Submitting hands the collected tag-to-value map to
 * onSubmit.
 */
@Composable
private fun TagsDialog(
    tags: List<String>,
    onSubmit: (Map<String, String>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Entered values are reset whenever the tag list changes.
    val values = remember(tags) { mutableStateMapOf<String, String>() }
    GamepadDialog(onDismiss) {
        GlassDialogPanel(title = stringResource(R.string.tags_title)) {
            // TagsDialogContent returns a function, which is then applied to the panel's content
            // scope `this`.
            TagsDialogContent(tags, values, onSubmit, onDismiss)(this)
        }
    }
}

/**
 * Three game-id tag names share one label. Any other tag is shown by its raw name.
 */
@Composable
internal fun tagLabel(tag: String): String = when (tag) {
    "ps3_title_id", "titleId", "vita_game_id" -> stringResource(R.string.tag_title_id)
    "steamappid" -> stringResource(R.string.tag_steamappid)
    else -> tag
}

@Composable
private fun SaveSupportLine(support: SaveSupport) {
    // Each case yields a text and colour pair. Only Synced uses the secondary colour; every other
    // case uses onSurfaceVariant.
    val (text, styleColor) = when (support) {
        SaveSupport.Synced -> stringResource(R.string.saves_synced) to MaterialTheme.colorScheme.secondary
        SaveSupport.Unknown -> stringResource(R.string.saves_unknown) to MaterialTheme.colorScheme.onSurfaceVariant
        is SaveSupport.Unsupported -> when (support.reason) {
            UnsupportedSaves.SharedMemoryCard -> stringResource(R.string.saves_shared_card) to MaterialTheme.colorScheme.onSurfaceVariant
            UnsupportedSaves.MissingGameId -> stringResource(R.string.saves_missing_id) to MaterialTheme.colorScheme.onSurfaceVariant
            UnsupportedSaves.PrivateStorageNeedsShizuku ->
                stringResource(R.string.saves_private_storage) to MaterialTheme.colorScheme.onSurfaceVariant
        }
    }
    // Small, colour-coded text rather than an icon.
    Text(text, style = MaterialTheme.typography.bodySmall, color = styleColor)
}

/** One tag's value, written straight into the dialog's shared map. */
@Composable
internal fun TagValueField(values: SnapshotStateMap<String, String>, tag: String) {
    // A missing key reads as an empty field. Each edit writes straight into the shared map, so the
    // map always holds the latest typed values; dpadEscapes is applied to the field.
    OutlinedTextField(
        value = values[tag] ?: "",
        onValueChange = { values[tag] = it },
        modifier = Modifier.fillMaxWidth().dpadEscapes(),
        label = { Text(tagLabel(tag)) },
        singleLine = true,
    )
}

@Composable
private fun MetaChip(text: String) {
    // RoundedCornerShape(50) is a percentage, which gives a fully rounded pill. The clip comes
    // before background so the fill is rounded, and the padding comes after so it sits inside the
    // chip.
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        color = Surfaces.textDim,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(Surfaces.chip).padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/*
 * Builds the settings screen from the view model's state flows, and opens the profile editor or
 * the account-deletion dialog when their flags say so. While the screen is composed it polls
 * Shizuku status, and on every resume it re-reads access and the home toggle. The settings groups
 * are kept as a list of composable lambdas. They render in a single column, or on wide screens as
 * two side-by-side columns where a key handler can push focus from the left column into the right
 * one. A custom bring-into-view spec keeps the focused item clear of the top and bottom chrome,
 * and focus is requested repeatedly on entry so gamepad navigation has a starting point.
 */
package app.evterix.ui.settings

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.evterix.R
import app.evterix.ui.components.Btn
import app.evterix.ui.components.ChromeHints
import app.evterix.ui.components.ChromeInsets
import app.evterix.ui.components.focusHighlight
import app.evterix.ui.components.GamepadDialog
import app.evterix.ui.components.GlassDialogPanel
import app.evterix.ui.components.fadeEdges
import app.evterix.ui.components.isWideScreen
import app.evterix.ui.components.liquidGlass
import app.evterix.ui.components.Pill
import app.evterix.ui.theme.Surfaces
import kotlinx.coroutines.delay

private const val PRIVACY_URL = "https://app.example/privacy"

@Composable
fun SettingsScreen(onBack: () -> Unit, vm: SettingsViewModel = hiltViewModel()) {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val accounts by vm.accounts.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // 主页开关状态不走 Flow，返回本屏时重新读取。
    val homeEnabled = remember { mutableStateOf(vm.isHomeEnabled()) }
    val hasAccess by vm.hasAccess.collectAsStateWithLifecycle()
    val shizukuState by vm.shizuku.collectAsStateWithLifecycle()
    val profile by vm.profile.collectAsStateWithLifecycle()
    // 编辑资料弹层
    val editingProfile by vm.editingProfile.collectAsStateWithLifecycle()
    val profileBusy by vm.profileBusy.collectAsStateWithLifecycle()
    val profileError by vm.profileError.collectAsStateWithLifecycle()
    // The editor needs both conditions: the editing flag must be set and the profile must be
    // non-null. If the flag is set while the profile is still null, nothing is drawn.
    if (editingProfile) profile?.let {
        ProfileEditDialog(
            profile = it,
            busy = profileBusy,
            error = profileError,
            onSave = vm::saveProfile,
            onDismiss = { vm.editProfile(false) },
        )
    }
    // 注销账户确认弹层
    val delete by vm.deleting.collectAsStateWithLifecycle()
    // The busy and error values the dialog shows come from the same state object whose open flag
    // decides whether it appears. Dismissing only clears that flag through openDelete(false).
    if (delete.open) DeleteAccountDialog(
        state = delete,
        onConfirm = vm::deleteAccount,
        onDismiss = { vm.openDelete(false) },
    )
    // 停留本屏期间每 1.5 秒轮询一次 Shizuku 状态。
    LaunchedEffect(Unit) {
        // The loop never ends by itself. LaunchedEffect(Unit) cancels it when the screen leaves
        // composition, and delay is the suspension point where that cancellation takes effect. The
        // status is refreshed first and the wait comes after, so the first refresh happens
        // immediately.
        while (true) {
            vm.refreshShizuku()
            delay(1500)
        }
    }
    // 返回本屏时刷新授权与主页开关状态。
    LifecycleResumeEffect(Unit) {
        // This runs on the first resume as well as on every later one, so both values are also
        // read at entry. Nothing is undone on pause, which is why the cleanup block is empty.
        vm.refreshAccess()
        homeEnabled.value = vm.isHomeEnabled()
        onPauseOrDispose {}
    }
    // 壁纸图片与 ROM 目录选择器
    val pickBg = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) vm.setWallpaper(uri)
    }
    // A null uri means the picker was cancelled, and it is ignored.
    val pickRomFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // The grant is taken before the URI string is handed to setRomTree, so that the stored
            // tree can still be opened after the process restarts.
            ctx.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
            vm.setRomTree(uri.toString())
        }
    }

    ChromeHints(
        stringResource(R.string.settings),
        Btn.A to stringResource(R.string.hint_select),
        Btn.L to "",
        Btn.R to stringResource(R.string.hint_switch_tab),
    )

    Column(Modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        // 进入时反复请求焦点（最多 10 次），直到列表获得焦点为止，供 D-pad 接入。
        val firstFocus = remember { FocusRequester() }
        // The scroll column's onFocusChanged sets this flag. The loop checks it before each
        // attempt, so retries stop once focus has landed. With 10 attempts spaced 60 ms apart,
        // retrying lasts about 600 ms at most, and runCatching absorbs requestFocus failures that
        // occur while the requester is not yet attached.
        val appliedFocus = remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            repeat(10) {
                if (appliedFocus.value) return@LaunchedEffect
                delay(60)
                runCatching { firstFocus.requestFocus() }
            }
        }
        // 设置分组：账户、按键、外观、存储、（空位）、系统、关于。
        // 宽屏时前 3 组在左列，其余在右列。
        val sections = listOf<@Composable () -> Unit>(
            { Section(stringResource(R.string.settings_accounts)) { accountsSection(accounts, profile, vm) } },
            { Section(stringResource(R.string.settings_controls)) { controlsSection(vm, settings) } },
            { Section(stringResource(R.string.settings_appearance)) { appearanceSection(vm, settings, pickBg) } },
            { Section(stringResource(R.string.settings_storage)) { storageSection(vm, pickRomFolder, ctx, hasAccess) } },
            {},
            { Section(stringResource(R.string.settings_system)) { systemSection(vm, ctx, homeEnabled) } },
            { Section(stringResource(R.string.settings_about)) { aboutSection(ctx) } },
        )
        val isWide = isWideScreen()
        // Because the spec is provided here, the verticalScroll below uses rememberChromeClearSpec
        // whenever a focused child is brought into view.
        CompositionLocalProvider(LocalBringIntoViewSpec provides rememberChromeClearSpec()) {
            // The padding comes after verticalScroll, so it lies inside the scrolled content. That
            // lets the first and last groups start clear of the chrome while still scrolling
            // underneath it.
            Column(
                Modifier
                    .focusRequester(firstFocus)
                    .onFocusChanged { if (it.hasFocus) appliedFocus.value = true }
                    // 顶/底边缘渐隐，避开顶栏与底栏区域。
                    .fadeEdges(14.dp, ChromeInsets.calculateBottomPadding(), ChromeInsets.calculateTopPadding() - 6.dp)
                    .verticalScroll(rememberScrollState())
                    // 内容上下让出顶栏/底栏高度，另留少量间隙。
                    .padding(
                        top = ChromeInsets.calculateTopPadding() + 6.dp,
                        bottom = ChromeInsets.calculateBottomPadding() + 8.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (isWide) {
                    // 宽屏：两列并排，左列按键事件可把焦点送到右列。
                    val fm = LocalFocusManager.current
                    // The requester is attached to the right column, which is a focusGroup, so
                    // requesting focus on it moves focus into that group.
                    val rightColumn = remember { FocusRequester() }
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Column(
                            Modifier.weight(1f).onPreviewKeyEvent(previewKeyHandler(fm, { true }, rightColumn)),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            sections.take(3).forEach { it() }
                        }
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                // 向下移出右列时取消（焦点停在列内），其它方向照常。
                                .focusRequester(rightColumn)
                                .focusProperties { exit = { if (it == FocusDirection.Down) FocusRequester.Cancel else FocusRequester.Default } }
                                .focusGroup(),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            sections.drop(3).forEach { it() }
                        }
                    }
                } else sections.forEach { it() }
            }
        }
    }
}

// 聚焦项滚入视野时避开顶栏/底栏遮挡区：已完整可见则不滚，否则对齐上沿或下沿。
@Composable
private fun rememberChromeClearSpec(): BringIntoViewSpec {
    val density = LocalDensity.current
    // Both pads are computed once for each density. The same 6 dp and 8 dp gaps are added here as
    // in the screen's content padding, so scroll targets line up with where the content is padded.
    return remember(density) {
        val topPad = with(density) { (ChromeInsets.calculateTopPadding() + 6.dp).toPx() }
        val bottomPad = with(density) { (ChromeInsets.calculateBottomPadding() + 8.dp).toPx() }
        object : BringIntoViewSpec {
            /**
             * Example with topPad 70, bottomPad 60 and containerSize 800, which gives bottomEdge
             * 740. An item at offset 100 with size 200 ends at 300, so it is fully visible and the
             * result is 0. At offset 40 the result is -30, which scrolls up until the item's top
             * sits at 70. At offset 700 with size 100 the result is 800-740=60, which scrolls down
             * until its bottom is at 740. An item taller than 670 is always aligned to the top.
             */
            override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
                val bottomEdge = containerSize - bottomPad
                return when {
                    offset >= topPad && offset + size <= bottomEdge -> 0f
                    offset < topPad || size > bottomEdge - topPad -> offset - topPad
                    else -> offset + size - bottomEdge
                }
            }
        }
    }
}

/** 注销账户确认弹层；打开后焦点落到「取消」。 */
@Composable
private fun DeleteAccountDialog(state: SettingsViewModel.DeleteState, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // 反复请求焦点（最多 20 次），直到弹层获得焦点为止。
    val firstFocus = remember { FocusRequester() }
    // The panel's onFocusChanged sets this flag. There are at most 20 attempts, 50 ms apart.
    val focusDone = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        repeat(20) {
            if (focusDone.value) return@LaunchedEffect
            delay(50)
            runCatching { firstFocus.requestFocus() }
        }
    }
    // Dismissal requests reach the caller's onDismiss, which only clears the open flag.
    GamepadDialog(onDismiss) {
        GlassDialogPanel(
            title = stringResource(R.string.delete_account_title),
            Modifier.onFocusChanged { if (it.hasFocus) focusDone.value = true },
        ) { deleteAccountBody(state, onDismiss, firstFocus, onConfirm) }
    }
}

/** 宽屏左列的按键处理：向右移不动焦点时，把焦点送到右列 [target]。 */
private fun previewKeyHandler(fm: FocusManager, enabled: () -> Boolean, target: FocusRequester): (KeyEvent) -> Boolean = { e ->
    if (e.type != KeyEventType.KeyDown || e.key != Key.DirectionRight || !enabled()) false
    else fm.moveFocus(FocusDirection.Right) || runCatching { target.requestFocus() }.isSuccess
}

/** 注销确认内容：说明、错误、进行中指示，以及「取消」/「确认注销」。 */
@Composable
private fun deleteAccountBody(state: SettingsViewModel.DeleteState, onDismiss: () -> Unit, firstFocus: FocusRequester, onConfirm: () -> Unit) {
    Text(stringResource(R.string.delete_account_body), color = Surfaces.textDim, style = MaterialTheme.typography.bodyMedium)
    // The error line appears only while the state carries a non-null message.
    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // firstFocus is attached only to Cancel, so the dialog's focus retries land there and not
        // on the destructive action.
        Pill(stringResource(R.string.cancel), Icons.Default.Close, onDismiss, Modifier.focusRequester(firstFocus))
        // Confirm is disabled while a deletion is busy, but Cancel stays enabled.
        Pill(stringResource(R.string.delete_account_confirm), Icons.Default.PersonRemove, onConfirm, primary = true, enabled = !state.busy)
        if (state.busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}

/** 设置分组：玻璃卡片内放标题与内容。 */
@Composable
private fun Section(title: String, content: @Composable () -> Unit) {
    // liquidGlass comes before padding, so the glass shape covers the padded area and the title
    // and content sit inset within it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .liquidGlass(
                shape = RoundedCornerShape(22.dp),
                tint = Color.White.copy(alpha = 0.06f),
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        content()
    }
}

/** 带可选描述的开关行；点整行即切换。 */
@Composable
internal fun ToggleRow(title: String, desc: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    // clickable comes after clip and background and before padding, so the whole rounded row,
    // including its padding, responds to a click. Clicking the row passes !checked, while the
    // Switch passes its own new value, and both go to the same onChange.
    Row(
        Modifier
            .fillMaxWidth()
            .focusHighlight()
            .clip(RoundedCornerShape(12.dp))
            .background(Surfaces.chip)
            .clickable { onChange(!checked) }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) makes the text take the remaining width, which pushes the Switch to the end
        // of the row.
        Column(Modifier.weight(1f)) {
            Text(title)
            desc?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        }
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** 中国大陆手机号 E.164 → "+86 1xx xxxx xxxx"；非该格式原样返回。 */
fun formatPhone(e164: String): String {
    // The pattern is anchored at both ends, so the whole string must match. "+8613812345678"
    // becomes "+86 138 1234 5678". Input that already has spaces, has a different length, or has a
    // first digit other than 1 is returned unchanged.
    val m = Regex("""^\+86(1\d{2})(\d{4})(\d{4})$""").find(e164) ?: return e164
    val (prefix, middle, tail) = m.destructured
    return "+86 $prefix $middle $tail"
}

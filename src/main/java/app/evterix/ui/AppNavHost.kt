/*
 * Builds the root UI: AppNavHost collects state from RootViewModel, shows each play-session result
 * in a snackbar, and wraps its chrome content in RetroTheme using the saved accent index.
 * SignedInShell owns the nav controller and works out the selected tab from the current
 * destination's hierarchy. Tab changes from the TopBar and from TabKeys.events both go through
 * goTab. Its layout puts a hazed layer (Aurora under the nav host) beneath a column holding TopBar
 * and BottomBar, and both bars share that HazeState. SignedInNavHost maps each route type to its
 * screen, with fade and scale transitions.
 */
package app.evterix.ui

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.evterix.ui.components.BottomBar
import app.evterix.ui.components.TabKeys
import app.evterix.ui.components.TopBar
import app.evterix.ui.downloads.DownloadsViewModel
import app.evterix.ui.theme.RetroTheme
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.haze

/**
 * Index order must match the tab numbers in SignedInShell: 0 platforms, 1 library, 2 downloads, 3
 * settings. Index 2 gets the active download count appended.
 */
internal val TABS = listOf("游戏平台", "本地游戏", "下载", "设置")

@Composable
fun AppNavHost(root: RootViewModel = hiltViewModel()) {
    // These stay as State objects rather than delegated values, because they are passed on as
    // State to the chrome content.
    val state = root.state.collectAsStateWithLifecycle()
    val settings = root.settings.collectAsStateWithLifecycle()
    val profile = root.profile.collectAsStateWithLifecycle()

    // 启动游戏结果 → snackbar，弹出后清除。
    val playResult by root.playSessions.lastResult.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is dismissed or times out, so consumeResult runs
    // only afterwards. If a new result restarts the effect first, the old run is cancelled before
    // it consumes.
    LaunchedEffect(playResult) {
        playResult?.let {
            snackbar.showSnackbar(it)
            root.playSessions.consumeResult()
        }
    }

    // The theme's primary color changes with accentIndex, and Aurora reads it for its top-left
    // glow.
    RetroTheme(accentIndex = settings.value.accentIndex) {
        Surface(color = MaterialTheme.colorScheme.background, contentColor = MaterialTheme.colorScheme.onBackground) {
            AppNavHostChromeContent(settings, snackbar, state, profile)()
        }
    }
}

/**
 * 主 app 壳子：顶栏 + 底栏 + Nav host。
 */
@Composable
internal fun SignedInShell(account: String?, avatarUrl: String?, swapAB: Boolean) {
    val nav = rememberNavController()

    // 由当前目的地的层级推出顶栏选中的 tab。
    val entry by nav.currentBackStackEntryAsState()
    val dest = entry?.destination
    // Any other destination falls to tab 0, including nested screens such as RomsRoute or
    // RomDetailRoute.
    val tab = when {
        dest?.hierarchy?.any { it.hasRoute(LibraryRoute::class) } == true -> 1
        dest?.hierarchy?.any { it.hasRoute(DownloadsRoute::class) } == true -> 2
        dest?.hierarchy?.any { it.hasRoute(SettingsRoute::class) } == true -> 3
        else -> 0
    }

    fun goTab(i: Int) {
        // 已在该 tab 的根路由上时不再跳转。
        if (i == tab && (i != 0 || dest?.hasRoute(PlatformsRoute::class) == true)) return
        val route: Any = when (i) {
            1 -> LibraryRoute
            2 -> DownloadsRoute
            3 -> SettingsRoute
            else -> PlatformsRoute
        }
        nav.navigate(route) {
            // Popping to the start destination with saveState, together with restoreState, brings
            // each tab back to its last screen. launchSingleTop keeps the target from being
            // stacked twice.
            popUpTo(PlatformsRoute) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    // rememberUpdatedState so the long-lived LaunchedEffect always sees the
    // latest tab and goTab without re-triggering collection.
    val currentTab by rememberUpdatedState(tab)
    // Runs after each successful composition, so code outside Compose reading TabKeys.current sees
    // the committed tab.
    SideEffect { TabKeys.current = tab }
    val currentGoTab by rememberUpdatedState<(Int) -> Unit> { goTab(it) }
    // Keyed on nav, so collection starts once per controller. Events asking for the tab already
    // shown are dropped.
    LaunchedEffect(nav) {
        TabKeys.events.collect { i ->
            if (i != currentTab) currentGoTab(i)
        }
    }

    val hazeState = remember { HazeState() }
    val downloadsVm = hiltViewModel<DownloadsViewModel>()

    Box(modifier = Modifier.fillMaxSize()) {
        // Only this layer is the haze source. The bars take hazeState so they can blur what is
        // drawn beneath them.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .haze(hazeState),
        ) {
            Aurora()
            SignedInNavHost(nav)
        }
        Column(modifier = Modifier.fillMaxSize()) {
            val activeDownloads by downloadsVm.activeCount.collectAsStateWithLifecycle()
            // For example, three active downloads give "下载 · 3". A count of zero leaves the label
            // unchanged.
            val tabs = TABS.mapIndexed { i, t -> if (i == 2 && activeDownloads > 0) "$t · $activeDownloads" else t }
            TopBar(tabs, tab, account, avatarUrl, hazeState) { goTab(it) }
            // The spacer pushes BottomBar to the bottom edge, while the nav content fills the
            // whole screen behind both bars.
            Spacer(Modifier.weight(1f))
            BottomBar(swapAB, hazeState)
        }
    }
}

@Composable
private fun SignedInNavHost(nav: NavHostController) {
    // Forward navigation scales the new screen in from 0.97. A pop scales it in from 1.03 and
    // shrinks the leaving screen to 0.97. Exits take 160 ms, shorter than the 220 ms enters.
    NavHost(
        navController = nav,
        startDestination = PlatformsRoute,
        enterTransition = { fadeIn(tween(220)) + scaleIn(tween(220), initialScale = 0.97f) },
        exitTransition = { fadeOut(tween(160)) },
        popEnterTransition = { fadeIn(tween(220)) + scaleIn(tween(220), initialScale = 1.03f) },
        popExitTransition = { fadeOut(tween(160)) + scaleOut(tween(160), targetScale = 0.97f) },
    ) {
        composable<PlatformsRoute> { PlatformsContent(nav) }
        composable<RomsRoute> { RomsContent(nav) }
        composable<RomDetailRoute> { RomDetailContent(nav) }
        composable<FirmwareRoute> { FirmwareContent(nav) }
        composable<LibraryRoute> { LibraryContent(nav) }
        composable<DownloadsRoute> { DownloadsContent(nav) }
        composable<SettingsRoute> { SettingsContent(nav) }
    }
}

/**
 * 背景渐变——给 haze 模糊提供大面积色彩块。
 * 两个径向渐变：左上主色、右下辅色。
 */
@Composable
private fun Aurora() {
    val primary = MaterialTheme.colorScheme.primary
    // Each circle shares its gradient's center and radius, so the color fades to transparent
    // exactly at the circle's edge. Both radii scale with width only. The second center sits on
    // the bottom edge, so only its upper half is visible.
    Canvas(modifier = Modifier.fillMaxSize()) {
        // 左上 + 主色
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(primary.copy(alpha = 0.32f), Color.Transparent),
                center = Offset(size.width * 0.12f, size.height * 0.05f),
                radius = size.width * 0.55f,
            ),
            radius = size.width * 0.55f,
            center = Offset(size.width * 0.12f, size.height * 0.05f),
        )
        // 右下 + 辅色
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(Color(0xFFFF6B8B).copy(alpha = 0.18f), Color.Transparent),
                center = Offset(size.width * 0.95f, size.height * 1.0f),
                radius = size.width * 0.50f,
            ),
            radius = size.width * 0.50f,
            center = Offset(size.width * 0.95f, size.height * 1.0f),
        )
    }
}

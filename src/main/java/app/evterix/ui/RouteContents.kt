/*
 * Maps each signed-in route to its screen and turns the screens' callbacks into NavHostController
 * calls. A selection pushes a new route carrying an id, or an id and a title; back pops the stack.
 */
package app.evterix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.evterix.ui.components.ChromeInsets
import app.evterix.ui.downloads.DownloadsScreen
import app.evterix.ui.library.LibraryScreen
import app.evterix.ui.settings.SettingsScreen
import app.evterix.ui.store.FirmwareScreen
import app.evterix.ui.store.PlatformsScreen
import app.evterix.ui.store.RomDetailScreen
import app.evterix.ui.store.RomsScreen

// Route bodies of SignedInNavHost. Screens that don't keep clear of the top and bottom bars
// themselves get ChromeInsets here; RomDetail and Settings do it on their own.

@Composable
internal fun PlatformsContent(nav: NavHostController) {
    Box(Modifier.padding(ChromeInsets)) {
        // The title given to RomsRoute and FirmwareRoute is displayName, or name when displayName
        // is null.
        PlatformsScreen(
            onPlatform = { nav.navigate(RomsRoute(it.id, it.displayName ?: it.name)) },
            onRom = { nav.navigate(RomDetailRoute(it)) },
            onFirmware = { nav.navigate(FirmwareRoute(it.id, it.displayName ?: it.name)) },
        )
    }
}

@Composable
internal fun RomsContent(nav: NavHostController) {
    Box(Modifier.padding(ChromeInsets)) {
        // The rom id from onRom becomes a RomDetailRoute; Platforms, Library and Downloads push
        // the same route.
        RomsScreen(onRom = { nav.navigate(RomDetailRoute(it)) })
    }
}

@Composable
internal fun RomDetailContent(nav: NavHostController) {
    // Popping returns to the entry below, which is whichever of the screens here pushed the
    // detail.
    RomDetailScreen(onBack = { nav.popBackStack() })
}

@Composable
internal fun FirmwareContent(nav: NavHostController) {
    Box(Modifier.padding(ChromeInsets)) {
        FirmwareScreen(onBack = { nav.popBackStack() })
    }
}

@Composable
internal fun LibraryContent(nav: NavHostController) {
    Box(Modifier.padding(ChromeInsets)) {
        LibraryScreen(onRom = { nav.navigate(RomDetailRoute(it)) })
    }
}

@Composable
internal fun DownloadsContent(nav: NavHostController) {
    Box(Modifier.padding(ChromeInsets)) {
        DownloadsScreen(onRom = { nav.navigate(RomDetailRoute(it)) })
    }
}

@Composable
internal fun SettingsContent(nav: NavHostController) {
    // Back pops the stack, as it does for RomDetail and Firmware.
    SettingsScreen(onBack = { nav.popBackStack() })
}

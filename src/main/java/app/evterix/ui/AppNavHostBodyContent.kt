/*
 * Draws the app's root screen as stacked layers in one full-size Box: an optional wallpaper with a
 * dark scrim, then the session-driven content, then a snackbar host. Children of the Box are drawn
 * in order, so each later layer sits on top of the earlier ones. The content reads the session
 * state and picks one of three screens: loading, login or the signed-in shell. Settings, session
 * and profile are read through their State holders inside composition, so a change to any of them
 * recomposes this layer.
 */
package app.evterix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.evterix.data.auth.SessionState
import app.evterix.data.evterix.Profile
import app.evterix.data.settings.Settings
import app.evterix.ui.components.Loading
import app.evterix.ui.login.LoginScreen
import app.evterix.ui.settings.formatPhone
import coil.compose.AsyncImage
import java.io.File

/**
 * Receives State holders rather than plain values, so reading .value inside invoke subscribes this
 * composition to later changes.
 */
internal class AppNavHostBodyContent(
    private val snackbar: SnackbarHostState,
    private val settingsState: State<Settings>,
    private val sessionState: State<SessionState>,
    private val profileState: State<Profile?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(Modifier.fillMaxSize()) {
            // 全局背景壁纸（登录页 + 登录后共享一张），低透明度遮罩保证可读。
            settingsState.value.wallpaperPath
                ?.takeIf { File(it).exists() }
                ?.let { path ->
                    AsyncImage(
                        model = File(path),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    // The scrim is drawn only together with the wallpaper, and only when the
                    // stored path points to a file that exists, so a missing file gives neither
                    // layer.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.72f)),
                    )
                }

            // The safe-drawing inset is applied only to this content box, so the wallpaper still
            // fills the area behind system bars and cutouts.
            Box(Modifier.fillMaxSize().safeDrawingPadding()) {
                // Binding the state to st allows the smart cast to SignedIn. Keying that branch on
                // the server URL throws away the shell's remembered state and rebuilds it when the
                // server changes.
                when (val st = sessionState.value) {
                    SessionState.Loading -> Loading()
                    SessionState.SignedOut -> LoginScreen()
                    is SessionState.SignedIn -> key(st.session.serverUrl) {
                        // 用户名：profile 里有就用 profile；否则退回登录账号名。
                        val name = profileState.value?.displayName
                            ?: st.session.username?.let { formatPhone(it) }
                        // The avatar comes only from the profile, so it stays null until a profile
                        // is loaded. The name can also be null when neither the profile nor the
                        // session supplies one.
                        val avatar = profileState.value?.avatarUrl
                        SignedInShell(name, avatar, settingsState.value.swapAB)
                    }
                }
            }

            // Snackbar 与导航同 Box 叠层，固定在底部居中。
            SnackbarHost(
                hostState = snackbar,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .safeDrawingPadding()
                    .padding(bottom = 36.dp),
            )
        }
    }
}

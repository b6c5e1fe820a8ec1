/*
 * Dialog pieces for gamepad use: a full-window dialog that remaps A and B itself when the swap
 * flag is on, and a scrolling glass card to place inside it. The flag reaches the dialog through
 * the LocalSwapAB composition local.
 */
package app.evterix.ui.components

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** Whether the A and B buttons are swapped (Settings.swapAB). */
val LocalSwapAB = compositionLocalOf { false }

/**
 * Full-screen dialog for gamepad use; back (B) dismisses. A dialog window does not pass through
 * MainActivity's key handling, so the A/B swap is applied here: swapped A dismisses, swapped B
 * confirms like the D-pad centre.
 */
@Composable
fun GamepadDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // Read once here; the key handler below closes over this value.
    val swapAB = LocalSwapAB.current
    // With usePlatformDefaultWidth off the content can fill the window, and with
    // decorFitsSystemWindows off it draws under the system bars. The Box then centres the content.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        val view = LocalView.current
        Box(
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { e ->
                    if (!swapAB) return@onPreviewKeyEvent false
                    // Without the swap every key goes on to normal handling. With it, A is
                    // consumed on both key-down and key-up but dismisses only on key-up, so one
                    // press dismisses once.
                    when (e.key) {
                        Key.ButtonA -> {
                            if (e.type == KeyEventType.KeyUp) onDismiss()
                            true
                        }
                        Key.ButtonB -> {
                            // The new event keeps the original action, so key-down and key-up each
                            // produce a matching centre event on the dialog's view. Returning true
                            // stops the B event from going any further.
                            view.dispatchKeyEvent(AndroidKeyEvent(e.nativeKeyEvent.action, AndroidKeyEvent.KEYCODE_DPAD_CENTER))
                            true
                        }
                        else -> false
                    }
                },
            contentAlignment = Alignment.Center,
        ) { content() }
    }
}

/** Glass card with a title, the body of a [GamepadDialog]. */
@Composable
fun GlassDialogPanel(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // liquidGlass comes before verticalScroll, so the glass stays still while the content scrolls.
    // padding comes after it, so the padding scrolls with the content. The card stays between 420
    // and 560 dp wide.
    Column(
        modifier
            .widthIn(min = 420.dp, max = 560.dp)
            .liquidGlass(RoundedCornerShape(28.dp), tint = Color(0xF0181A22))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        content()
    }
}

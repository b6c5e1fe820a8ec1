/*
 * Text entry suited to a gamepad. An input interceptor keeps the soft keyboard out of full-screen
 * mode, a modifier lets D-pad up and down leave a field, and a single-line field combines both
 * with a character filter and a length cap.
 */
package app.evterix.ui.components

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.InterceptPlatformTextInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.unit.dp

/** Text fields inside open the keyboard without its full-screen (landscape) editor. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NoFullscreenIme(content: @Composable () -> Unit) {
    // Each input session from the content is passed on unchanged, except for the EditorInfo the
    // connection is created with.
    InterceptPlatformTextInput(
        interceptor = { request, nextHandler ->
            nextHandler.startInputMethod(
                object : PlatformTextInputMethodRequest {
                    override fun createInputConnection(outAttributes: EditorInfo): InputConnection =
                        request.createInputConnection(outAttributes).also {
                            // The flag is OR-ed in after the inner request has filled
                            // outAttributes, so the options it set, such as the action, are kept.
                            outAttributes.imeOptions = outAttributes.imeOptions or EditorInfo.IME_FLAG_NO_FULLSCREEN
                        }
                },
            )
        },
        content = content,
    )
}

/** D-pad up/down moves focus out of a text field instead of moving the cursor. */
@Composable
fun Modifier.dpadEscapes(): Modifier {
    val focusManager = LocalFocusManager.current
    return onPreviewKeyEvent { e ->
        if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        // Only key-down is handled. moveFocus returns whether focus moved, so at the first or last
        // focusable item the key is not consumed and reaches the field.
        when (e.key) {
            Key.DirectionUp -> focusManager.moveFocus(FocusDirection.Up)
            Key.DirectionDown -> focusManager.moveFocus(FocusDirection.Down)
            else -> false
        }
    }
}

/**
 * Single-line field for gamepad use: keeps only the characters [charFilter] accepts, at most
 * [maxLength] of them, calls [onDone] on the keyboard's action and lets the D-pad leave it.
 */
@Composable
fun DpadTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardOptions: KeyboardOptions,
    onDone: () -> Unit,
    charFilter: ((Char) -> Boolean)?,
    maxLength: Int,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Filtering runs before take, so the cap counts only the characters kept. With a digits-only
    // filter and maxLength 4, pasting "a1b2c3d4e5" gives "1234". onAny sends every keyboard
    // action, Done or any other, to onDone.
    NoFullscreenIme {
        OutlinedTextField(
            value = value,
            onValueChange = { v -> onValueChange((if (charFilter != null) v.filter(charFilter) else v).take(maxLength)) },
            label = { Text(label) },
            singleLine = true,
            enabled = enabled,
            keyboardOptions = keyboardOptions,
            keyboardActions = KeyboardActions(onAny = { onDone() }),
            shape = RoundedCornerShape(16.dp),
            modifier = modifier.dpadEscapes(),
        )
    }
}

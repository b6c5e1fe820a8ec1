/*
 * Shows a gamepad-friendly dialog where the user edits a profile's nickname and picks one of the
 * built-in avatars, then returns both through onSave. The local name and avatar state is changed
 * by the text field and by avatar clicks, and is read by the preview, the grid's selection and the
 * save button. On opening, a retry loop and the column's enter rule move focus to the selected
 * avatar through the shared selectedFocus requester. AvatarChoice reports focus gained and lost so
 * the loop knows when to stop. The caller owns busy and error, which show save progress and
 * failure.
 */
package app.evterix.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.data.evterix.Profile
import app.evterix.ui.components.Avatar
import app.evterix.ui.components.Avatars
import app.evterix.ui.components.GamepadDialog
import app.evterix.ui.components.NoFullscreenIme
import app.evterix.ui.components.Pill
import app.evterix.ui.components.focusHighlight
import app.evterix.ui.components.liquidGlass
import app.evterix.ui.theme.Surfaces

@Composable
fun ProfileEditDialog(
    profile: Profile,
    busy: Boolean,
    error: String?,
    onSave: (String, String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both values are seeded from profile only on first composition, because remember has no key,
    // so a later change to profile does not reset the user's edits.
    var name by remember { mutableStateOf(profile.displayName) }
    var avatar by remember { mutableStateOf(profile.avatarUrl) }
    // Focus target inside the avatar grid, requested when the dialog opens.
    val selectedFocus = remember { FocusRequester() }

    // AvatarChoice sets this through onFocus and onBlur, and both the retry loop and the enter
    // rule read it to stop redirecting once an avatar holds focus.
    var avatarFocused by remember { mutableStateOf(false) }
    // Retry focusing the avatar grid (up to 40 times, 50 ms apart) until an avatar holds focus.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // At worst this is 40 × 50 ms, about two seconds, before it gives up. The delay comes
        // before each request, so the first attempt happens after 50 ms. runCatching keeps a
        // failed request from ending the effect, for example when no avatar is selected and so
        // none carries selectedFocus.
        repeat(40) {
            if (avatarFocused) return@LaunchedEffect
            kotlinx.coroutines.delay(50)
            runCatching { selectedFocus.requestFocus() }
        }
    }

    GamepadDialog(onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(min = 420.dp, max = 560.dp)
                // Focus entering the dialog goes to selectedFocus unless an avatar already holds focus.
                .focusProperties {
                    enter = { if (avatarFocused) FocusRequester.Default else selectedFocus }
                }
                .focusGroup()
                .liquidGlass(RoundedCornerShape(28.dp), tint = Color(0xF0181A22))
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(stringResource(R.string.profile_edit), style = MaterialTheme.typography.headlineSmall)

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The preview shows the unsaved local name and avatar, so it updates as the user
                // types or picks.
                Avatar(avatar, name, size = 72.dp)
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    NoFullscreenIme {
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it },
                            label = { Text(stringResource(R.string.profile_nickname)) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            Text(stringResource(R.string.profile_avatar), color = Surfaces.textDim, style = MaterialTheme.typography.bodyMedium)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // selected compares the local avatar with each option's url, so an avatar matching
                // no option leaves no choice selected and selectedFocus unattached. Clicking an
                // option replaces both the avatar and any typed nickname with that option's name.
                Avatars.all.forEach { option ->
                    AvatarChoice(
                        option = option,
                        selected = avatar == option.url,
                        selectedFocus = selectedFocus,
                        onFocus = { withName -> avatarFocused = true; if (withName) name = option.name },
                        onBlur = { avatarFocused = false },
                        onClick = { avatar = option.url; name = option.name },
                    )
                }
            }

            // The error comes from the caller and is shown only while it is non-null.
            if (error != null) Text(error, color = MaterialTheme.colorScheme.error)

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Save is disabled while busy or when the name is empty or only whitespace, such
                // as "   ". Otherwise the name is passed exactly as typed, without trimming.
                Pill(stringResource(R.string.save), Icons.Default.Check, { onSave(name, avatar) }, primary = true, enabled = !busy && name.isNotBlank())
                Pill(stringResource(R.string.cancel), Icons.Default.Close, onDismiss)
            }
        }
    }
}

/** One built-in avatar; the [selected] one carries [selectedFocus]. */
@Composable
private fun AvatarChoice(
    option: Avatars.Def,
    selected: Boolean,
    selectedFocus: FocusRequester,
    onFocus: (withName: Boolean) -> Unit,
    onBlur: () -> Unit,
    onClick: () -> Unit,
) {
    // Gaining focus reports onFocus(false). Any other focus change reports onBlur, which clears
    // the dialog's avatarFocused flag.
    Avatar(
        option.url,
        option.name,
        56.dp,
        Modifier
            .then(if (selected) Modifier.focusRequester(selectedFocus) else Modifier)
            // Focus alone only previews; the name changes when the avatar is picked.
            .onFocusChanged { if (it.isFocused) onFocus(false) else onBlur() }
            .focusHighlight(CircleShape)
            .clickable(onClick = onClick),
        selected = selected,
    )
}

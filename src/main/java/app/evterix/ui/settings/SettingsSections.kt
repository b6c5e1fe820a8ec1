/*
 * Draws the account block of the settings screen for the active session: an avatar beside a
 * display name and username, then a row of action pills. Each pill only calls a method on the view
 * model, which handles the result.
 */
package app.evterix.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.data.auth.Accounts
import app.evterix.data.evterix.Profile
import app.evterix.ui.components.Avatar
import app.evterix.ui.components.Pill

@Composable
internal fun accountsSection(
    accounts: Accounts,
    profile: Profile?,
    vm: SettingsViewModel,
) {
    // When there is no active session, nothing in this section is drawn.
    accounts.activeSession?.let { session ->
        val username = session.username
        // The profile's display name wins over the username. For example, with no profile and
        // username "ana", the name is "ana".
        val displayName = profile?.displayName ?: username
        // If both are null, the signed-in string resource is used as the name.
        val name = displayName ?: stringResource(R.string.settings_signed_in)
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(profile?.avatarUrl, name, 52.dp)
            // weight(1f) gives the text column all the width left over beside the 52 dp avatar.
            Column(modifier = Modifier.weight(1f)) {
                Text(name, style = MaterialTheme.typography.titleMedium)
                Text(
                    username ?: stringResource(R.string.settings_signed_in),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // The edit pill appears only once a profile is present. The logout and delete pills
            // always show.
            if (profile != null) {
                Pill(stringResource(R.string.profile_edit), Icons.Filled.Edit, { vm.editProfile(true) })
            }
            Pill(stringResource(R.string.logout), Icons.AutoMirrored.Filled.Logout, { vm.logout() })
            Pill(stringResource(R.string.delete_account), Icons.Filled.PersonRemove, { vm.openDelete(true) })
        }
    }
}

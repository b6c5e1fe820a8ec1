/*
 * Draws the settings screen's about block: a title line, a muted description, and a pill that
 * opens the privacy policy page in another app.
 */
package app.evterix.ui.settings

import android.content.Context
import android.content.Intent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.core.net.toUri
import app.evterix.R
import app.evterix.ui.components.Pill

/** App name and version, about text and a link to the privacy policy. */
@Composable
internal fun aboutSection(
    context: Context,
) {
    // Two brand name strings and the version are joined with spaces; the version is fixed in this
    // text, not read from the installed package.
    Text(
        "${stringResource(R.string.brand_name)} ${stringResource(R.string.brand_name_zh)} 0.1.1",
    )
    Text(
        stringResource(R.string.settings_about_text),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Pill(stringResource(R.string.privacy_policy), Icons.Default.Policy,
        onClick = {
            // No browser available is ignored.
            runCatching {
                // The new-task flag lets this start from a Context that is not an Activity.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, "https://shop.example/privacy".toUri())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        })
}

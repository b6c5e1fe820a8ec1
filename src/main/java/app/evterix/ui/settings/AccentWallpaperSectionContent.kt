/*
 * Renders the appearance settings: a labelled row of circular accent swatches followed by a
 * labelled row of wallpaper actions. Current choices are read from the passed Settings snapshot,
 * and every change goes out through the view model rather than being held here. Picking an image
 * only launches the caller-supplied launcher, so the chosen Uri is handled wherever that launcher
 * was registered.
 */
package app.evterix.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.data.settings.Settings
import app.evterix.ui.components.Pill
import app.evterix.ui.components.focusHighlight
import app.evterix.ui.theme.accents

/** Accent colour swatches and the wallpaper pick / clear actions. */
@Composable
internal fun appearanceSection(
    vm: SettingsViewModel,
    settings: Settings,
    pickImage: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
    Text(stringResource(R.string.settings_accent))
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each swatch's list index is the value passed to setAccent and compared with
        // settings.accentIndex; only the matching swatch gets a white 3 dp ring, while the others
        // get a transparent ring of the same width. For example, accentIndex 2 rings the third
        // circle, and an index outside the list rings none. Click lambdas are remembered per view
        // model and index so recomposition reuses them.
        accents.forEachIndexed { i, color ->
            Box(
                Modifier
                    .size(40.dp)
                    .focusHighlight(shape = RoundedCornerShape(50))
                    .background(color, CircleShape)
                    .border(
                        3.dp,
                        if (i == settings.accentIndex) Color.White else Color.Transparent,
                        CircleShape,
                    )
                    .clickable(onClick = remember(vm, i) { { vm.setAccent(i) } }),
            )
        }
    }
    Text(stringResource(R.string.settings_wallpaper))
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Pill(
            label = stringResource(R.string.settings_wallpaper_pick),
            icon = Icons.Default.Image,
            onClick = remember(pickImage) {
                {
                    // ImageOnly limits the system picker to images; the selected Uri, or null on
                    // cancel, arrives in the launcher's own result callback, not here.
                    pickImage.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                    )
                }
            },
        )
        // The clear action appears only while a wallpaper path is stored, and it stores null.
        if (settings.wallpaperPath != null) {
            Pill(
                label = stringResource(R.string.settings_wallpaper_clear),
                icon = Icons.Default.Close,
                onClick = remember(vm) { { vm.setWallpaper(null) } },
            )
        }
    }
}

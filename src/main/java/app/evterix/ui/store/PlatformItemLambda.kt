/*
 * The composable invoke passes every stored field unchanged to platformsScreenItem, so a caller
 * can build the object outside composition and render the item later. Because the fields are
 * private vals, each invocation composes the item with the same data and callbacks that were given
 * at construction.
 */
package app.evterix.ui.store

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.evterix.data.remote.PlatformDto

/** Holds every argument of one platform item so the item can be composed later. */
@Suppress("FunctionName")
class PlatformItemLambda(
    private val dto: PlatformDto,
    private val index: Int,
    private val slotCount: Int,
    private val title: String,
    private val urls: List<String>,
    private val onClick: () -> Unit,
    private val onSelect: () -> Unit,
    private val onDismiss: () -> Unit,
    private val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        platformsScreenItem(
            dto = dto,
            index = index,
            slotCount = slotCount,
            title = title,
            urls = urls,
            onClick = onClick,
            onSelect = onSelect,
            onDismiss = onDismiss,
            modifier = modifier,
        )
    }
}

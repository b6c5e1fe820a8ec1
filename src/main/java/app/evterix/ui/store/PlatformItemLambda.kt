package app.evterix.ui.store

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.evterix.data.remote.PlatformDto

/**
 * Holds every argument of one platform item so the item can be composed later as a function of
 * composer and `$changed`.
 */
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
    private val changed: Int,
    private val changed1: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * p1 goes in as the composer and p2 as `$changed`, while changed and changed1 stay as
     * captured.
     */
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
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
            changed = changed,
            changed1 = changed1,
            composer = p1,
            `$changed` = p2,
        )
    }
}

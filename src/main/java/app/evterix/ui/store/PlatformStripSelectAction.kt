/*
 * Binds one strip index to the select callback as a no-argument action.
 */
package app.evterix.ui.store

@Suppress("FunctionName")
internal class PlatformStripSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(index)
    }
}

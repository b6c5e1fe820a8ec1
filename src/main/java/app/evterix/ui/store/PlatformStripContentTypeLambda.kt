/*
 * Gives null as the content type for every index within items.
 */
package app.evterix.ui.store

import app.evterix.data.remote.PlatformDto

@Suppress("FunctionName")
class PlatformStripContentTypeLambda(
    private val items: List<PlatformDto>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Turns a key function of index and platform into an index-only function by looking the platform
 * up in items.
 */
package app.evterix.ui.store

import app.evterix.data.remote.PlatformDto

@Suppress("FunctionName")
class PlatformStripKeyLambda(
    private val key: (Int, PlatformDto) -> String,
    private val items: List<PlatformDto>,
) : Function1<Int, String> {
    override fun invoke(index: Int): String = key(index, items[index])
}

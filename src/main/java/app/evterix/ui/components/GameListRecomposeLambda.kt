package app.evterix.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Restart lambda for the GamePreview composable: re-invokes it with the captured arguments and the given composer.
class GameListRecomposeLambda(private val key: Any?, private val coverUrl: String, private val title: String, private val meta: String, private val modifier: Modifier, private val content: Function2<Composer, Int, Unit>, private val changed: Int, private val defaults: Int) : Function2<Any?, Any?, Any?> {

  override fun invoke(p1: Any?, p2: Any?): Any? {
    // The arguments must be a Composer and an Int, or the casts throw ClassCastException.
    val body: @Composable () -> Unit = { GamePreview(this.key, this.coverUrl, this.title, this.meta, this.modifier, this.content as @Composable () -> Unit) }
    return (body as Function2<Composer, Int, Unit>)(p1 as Composer, p2 as Int)
  }
}

/*
 * Wraps a composable actions lambda as a FlowRowScope content callback, ignoring the scope
 * argument.
 */
package app.evterix.ui.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

internal class GamePreviewActions(private val actions: @Composable () -> Unit) {

  @Composable
  operator fun invoke(scope: FlowRowScope) {
    actions()
  }
}

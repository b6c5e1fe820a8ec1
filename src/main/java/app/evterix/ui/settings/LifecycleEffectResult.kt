package app.evterix.ui.settings

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Nothing to undo when the settings screen pauses or leaves composition. */
internal class LifecycleEffectResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs on every pause and on leaving composition. An empty body makes both no-ops.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}

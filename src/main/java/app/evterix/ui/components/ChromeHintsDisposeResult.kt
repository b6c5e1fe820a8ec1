package app.evterix.ui.components

import androidx.compose.runtime.DisposableEffectResult

/** Dispose result of the chrome hints effect; disposing does nothing. */
class ChromeHintsDisposeResult : DisposableEffectResult {
    /**
     * Deliberately empty, because the effect holds nothing that needs releasing.
     */
    override fun dispose() {}
}

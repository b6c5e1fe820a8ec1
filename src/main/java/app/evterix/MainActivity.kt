package app.evterix

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import app.evterix.data.settings.SettingsRepository
import app.evterix.ui.AppNavHost
import app.evterix.ui.components.TabKeys
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var settings: SettingsRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent { AppNavHost() }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Swapped, A does what B's fallback does (back) and B what A's does (select). The swapped
        // event is always taken, so Android adds no fallback of its own for the original key.
        val swapped = when (event.keyCode) {
            KeyEvent.KEYCODE_BUTTON_A -> KeyEvent.KEYCODE_BACK
            KeyEvent.KEYCODE_BUTTON_B -> KeyEvent.KEYCODE_DPAD_CENTER
            else -> null
        }
        if (swapped != null && settings.settings.value.swapAB) {
            super.dispatchKeyEvent(KeyEvent(event.downTime, event.eventTime, event.action, swapped, event.repeatCount, event.metaState, event.deviceId, event.scanCode, event.flags, event.source))
            return true
        }
        val step = when (event.keyCode) {
            KeyEvent.KEYCODE_BUTTON_L1 -> -1
            KeyEvent.KEYCODE_BUTTON_R1 -> 1
            else -> return super.dispatchKeyEvent(event)
        }
        if (event.action == KeyEvent.ACTION_DOWN) TabKeys.send((TabKeys.current + step + TABS) % TABS)
        return true
    }

    private companion object {
        const val TABS = 4
    }
}

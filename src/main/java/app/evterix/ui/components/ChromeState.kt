/*
 * Holds a context string and button-hint pairs as Compose state, so assignments recompose readers.
 */
package app.evterix.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ChromeState {
    var context by mutableStateOf("")
    var hints by mutableStateOf<List<Pair<Btn, String>>>(emptyList())
}

/*
 * Shows the review text field of the rating dialog and binds it to a MutableState owned by the
 * caller, so the dialog reads the typed review from that same state.
 */
package app.evterix.ui.store

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.evterix.R
import app.evterix.data.evterix.RatingsRepository
import app.evterix.ui.components.dpadEscapes

@Composable
internal fun RateDialogReviewField(reviewState: MutableState<String>) {
    var review by reviewState
    // Each edit is cut with take to RatingsRepository.MAX_REVIEW characters instead of being
    // rejected. A paste longer than that limit keeps only its first MAX_REVIEW characters.
    OutlinedTextField(
        value = review,
        onValueChange = remember { { value: String -> review = value.take(RatingsRepository.MAX_REVIEW) } },
        modifier = Modifier.fillMaxWidth().dpadEscapes(),
        label = { Text(stringResource(R.string.rating_review_hint)) },
        minLines = 2,
        maxLines = 4,
        // The soft keyboard is not shown automatically on focus.
        keyboardOptions = KeyboardOptions(showKeyboardOnFocus = false),
    )
}

/*
 * Composables for a game's ratings: a summary row with the average, the count and the user's own
 * score, a list of written reviews, and a dialog to rate in half stars. The summary's button only
 * calls onRate. The dialog keeps its own score and review text and hands them out through
 * onConfirm. The caller supplies busy, error and play time, so the submission state lives with the
 * caller and the dialog only reflects it.
 */
package app.evterix.ui.store

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evterix.R
import app.evterix.data.evterix.GameRatings
import app.evterix.data.evterix.RatingRow
import app.evterix.ui.components.Avatar
import app.evterix.ui.components.GamepadDialog
import app.evterix.ui.components.GlassDialogPanel
import app.evterix.ui.components.Pill
import app.evterix.ui.components.focusHighlight
import app.evterix.ui.theme.Surfaces

/** Play time the server asks for before a game can be rated. */
private const val REQUIRED_PLAY_SECONDS = 600L

/**
 * Formats any Number with one decimal after a star, e.g. 4 gives "★ 4.0" and 3.5 gives "★ 3.5";
 * used for the average, the user's own score and each review.
 */
private fun stars(score: Number) = "★ %.1f".format(score.toDouble())

/** Average, count and my own score, with the rate / change action. */
@Composable
internal fun RatingSummary(ratings: GameRatings, onRate: () -> Unit) {
    val stats = ratings.stats
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.rating_title), style = MaterialTheme.typography.titleSmall)
            // The average is shown only when it is non-null and the count is above 0; an average
            // with a count of 0 still falls back to rating_none.
            Text(
                stats.ratingAvg?.takeIf { stats.ratingCount > 0 }
                    ?.let { "${stars(it)} · ${stringResource(R.string.rating_count, stats.ratingCount)}" }
                    ?: stringResource(R.string.rating_none),
                color = Surfaces.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Shown only when the user already has a rating.
            ratings.mine?.let {
                Text("${stringResource(R.string.rating_mine)} ${stars(it.score)}", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The label switches from rate to change once the user's own rating exists; both labels
        // call the same onRate.
        Pill(stringResource(if (ratings.mine == null) R.string.rating_rate else R.string.rating_change), Icons.Default.Star, onRate)
    }
}

/** The latest written reviews with their authors. */
@Composable
internal fun ReviewList(reviews: List<RatingRow>) {
    // With no reviews nothing is drawn, not even the heading.
    if (reviews.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(stringResource(R.string.rating_reviews), style = MaterialTheme.typography.titleSmall)
        reviews.forEach { r ->
            val name = r.profiles?.displayName.orEmpty()
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // A review without profiles gets a null avatar URL and an empty name, and Avatar
                // and the header line below receive these as they are.
                Avatar(r.profiles?.avatarUrl, name, 32.dp)
                Column(Modifier.weight(1f)) {
                    Text("$name  ${stars(r.score)}", style = MaterialTheme.typography.labelLarge)
                    // The body appears only when text was written; a score alone shows just the
                    // header line.
                    r.review?.let { Text(it, color = Color.White.copy(alpha = 0.82f), style = MaterialTheme.typography.bodyMedium) }
                }
            }
        }
    }
}

/**
 * Rate in half stars with an optional review. Pressing a star sets that many stars; pressing the
 * same star again takes half a star off. Submitting waits for [REQUIRED_PLAY_SECONDS] of play.
 */
@Composable
internal fun RateDialog(
    mine: RatingRow?,
    busy: Boolean,
    error: String?,
    playSeconds: Long,
    onConfirm: (Double, String) -> Unit,
    onRemove: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Score and review are seeded from mine once, on first composition, so later changes to mine
    // while the dialog stays open do not reset them. Without an earlier rating the score starts at
    // 0, which keeps Submit disabled.
    var score by remember { mutableDoubleStateOf(mine?.score ?: 0.0) }
    // Kept as a MutableState rather than a delegate so RateDialogReviewField can read and write
    // the same text.
    val review = remember { mutableStateOf(mine?.review.orEmpty()) }
    // Example: 599 seconds of play blocks rating and shows the need-play hint; 600 allows it.
    val canRate = playSeconds >= REQUIRED_PLAY_SECONDS
    GamepadDialog(onDismiss) {
        GlassDialogPanel(title = stringResource(R.string.rating_title)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                for (i in 1..5) {
                    // Clicking star i sets the score to i, or to i - 0.5 if it already equals i.
                    // So star 5 cycles 5.0 → 4.5 → 5.0, and clicking star 1 at 1.0 gives 0.5, the
                    // lowest score a click can leave.
                    Icon(
                        when {
                            score >= i -> Icons.Default.Star
                            score >= i - 0.5 -> Icons.AutoMirrored.Filled.StarHalf
                            else -> Icons.Default.StarBorder
                        },
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(40.dp).focusHighlight(CircleShape)
                            .clickable { score = if (score == i.toDouble()) i - 0.5 else i.toDouble() },
                    )
                }
                // Empty until a score is chosen, then one decimal, e.g. 4.5.
                Text(if (score > 0) "%.1f".format(score) else "", style = MaterialTheme.typography.titleMedium)
            }
            RateDialogReviewField(review)
            // Submit is disabled in this case as well, and the hint tells why.
            if (!canRate) Text(stringResource(R.string.rating_need_play), color = Surfaces.textDim, style = MaterialTheme.typography.bodySmall)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Submit needs no request in flight, enough play time and a score above 0. It
                // passes the current score and review text as they are and does not close the
                // dialog itself, so closing is left to the caller.
                Pill(stringResource(R.string.rating_submit), Icons.Default.Check, { onConfirm(score, review.value) }, primary = true, enabled = !busy && canRate && score > 0)
                // Removal is offered only for an existing rating and is blocked while busy.
                if (mine != null) Pill(stringResource(R.string.rating_delete), Icons.Default.DeleteOutline, onRemove, enabled = !busy)
                // Cancel stays enabled even while a request is in flight.
                Pill(stringResource(R.string.cancel), Icons.Default.Close, onDismiss)
                if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            }
        }
    }
}

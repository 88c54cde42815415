/*
 * Renders the running-import screen as a Compose layout driven entirely by the caller's
 * ImportProgress and cancellation flag. The caller owns all state: this code only reads progress,
 * switches its text on isCancelled and reports a cancel tap through onCancel without changing
 * anything itself. A private helper turns the remaining-time estimate into a short label, and two
 * previews show the in-progress and cancelling states.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.import_.executor.ImportProgress
import com.ixvebex.collections.core.theme.AppTheme
import java.util.concurrent.TimeUnit

@Composable
fun ImportingStep(
    progress: ImportProgress?,
    isCancelled: Boolean,
    onCancel: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // percentComplete is read on a 0–100 scale and divided by 100 for the indicator's 0–1
        // range, so 50 becomes 0.5; null progress draws an empty ring.
        CircularProgressIndicator(
            progress = { (progress?.percentComplete ?: 0f) / 100f },
            modifier = Modifier.size(120.dp),
            strokeWidth = 8.dp,
        )

        Spacer(Modifier.height(24.dp))

        Text(
            text =
                if (isCancelled) {
                    stringResource(R.string.cancelling_import)
                } else {
                    stringResource(R.string.import_in_progress)
                },
            style = MaterialTheme.typography.titleLarge,
        )

        // Row counts and time left are hidden while cancelling, even if progress still holds
        // values, so old numbers never sit beside the cancelling title.
        if (progress != null && !isCancelled) {
            Spacer(Modifier.height(16.dp))
            Text(
                text =
                    stringResource(
                        R.string.import_progress,
                        progress.processedRows,
                        progress.totalRows,
                    ),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text =
                    stringResource(
                        R.string.import_time_remaining,
                        formatDuration(progress.estimatedRemainingMs),
                    ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        Spacer(Modifier.height(32.dp))

        // The button disappears once cancellation is requested, so this screen offers onCancel
        // only until the first request.
        if (!isCancelled) {
            OutlinedButton(onClick = onCancel) {
                Text(stringResource(R.string.cancel))
            }
        }
    }
}

/**
 * Each unit is truncated from the one before and at most the two largest units are shown:
 * 3,725,000 ms gives 3725 s, 62 min and 1 h, so "1h 2m"; 95,000 ms gives "1m 35s"; anything under
 * a minute shows seconds only.
 */
private fun formatDuration(ms: Long): String {
    val duration = TimeUnit.MILLISECONDS.toSeconds(ms)
    val minutes = TimeUnit.SECONDS.toMinutes(duration)
    val hours = TimeUnit.MINUTES.toHours(minutes)

    return when {
        hours > 0 -> "${hours}h ${minutes % 60}m"
        minutes > 0 -> "${minutes}m ${duration % 60}s"
        else -> "${duration}s"
    }
}

/**
 * Shows the in-progress branch with a partly completed row count, so the ring, the counts and the
 * time-remaining line are all drawn.
 */
@Preview
@Composable
private fun ImportingStepPreview() {
    AppTheme {
        ImportingStep(
            progress =
                ImportProgress(
                    currentRow = 7_890,
                    processedRows = 7_890,
                    totalRows = 10_000,
                    elapsedMs = 45_000,
                ),
            isCancelled = false,
            onCancel = {},
        )
    }
}

/**
 * Shows the cancelling state with null progress, which leaves the ring empty and hides the details
 * and the cancel button.
 */
@Preview
@Composable
private fun ImportingStepCancelledPreview() {
    AppTheme {
        ImportingStep(progress = null, isCancelled = true, onCancel = {})
    }
}

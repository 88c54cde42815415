/*
 * Shows the final screen of an import: a title that reads cancelled or completed, a card of counts
 * from the result's summary, an optional error report button, and Done. Everything comes from the
 * parameters, and the buttons only forward to onViewErrorReport and onDone.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.executor.ImportStatus

/** Last import step: the outcome's counts, the error report button when there is one, and Done. */
@Composable
fun CompletedStep(
    result: ImportResult?,
    hasErrorReport: Boolean,
    onViewErrorReport: () -> Unit,
    onDone: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only a CANCELLED status picks the cancelled title. A null result, or any other status,
        // shows the completed title.
        Text(
            text = stringResource(
                if (result?.status == ImportStatus.CANCELLED) R.string.import_cancelled_title else R.string.import_completed_title,
            ),
            style = MaterialTheme.typography.titleLarge,
        )
        // With no result or no summary, the whole card is left out.
        result?.summary?.let { summary ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(stringResource(R.string.import_details), style = MaterialTheme.typography.titleSmall)
                    SummaryLine(stringResource(R.string.created), summary.createdCount.toString())
                    SummaryLine(stringResource(R.string.invalid), summary.invalidCount.toString())
                    SummaryLine(stringResource(R.string.errors), summary.errorCount.toString())
                    // If durationMs is an integer type, the division truncates to whole seconds:
                    // 2500 shows as 2s, and anything under 1000 shows as 0s.
                    SummaryLine(stringResource(R.string.import_duration), "${summary.durationMs / 1000}s")
                }
            }
        }
        // The report button depends only on hasErrorReport. It does not look at errorCount.
        if (hasErrorReport) {
            OutlinedButton(onClick = onViewErrorReport, content = CompletedStepComposableSingletons.viewErrorReportButtonContent)
        }
        Button(onClick = onDone, content = CompletedStepComposableSingletons.doneButtonText)
    }
}

/**
 * Puts a label at the start and its value at the end of a full-width row, for each line of the
 * summary card.
 */
@Composable
private fun SummaryLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

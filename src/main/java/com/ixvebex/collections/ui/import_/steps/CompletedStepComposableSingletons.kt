/*
 * Supplies reusable composable content for the completed step: a button row with an error icon, an
 * 8 dp gap and a label, a plain done label, and two previews of CompletedStep. The previews build
 * ImportResult values by hand. One is COMPLETED with the error report flag set, and the other is
 * CANCELLED without it. Both have empty error and invalid row lists. Each lambda is stored once in
 * a @JvmField, so the same instance is reused.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.executor.ImportStatus
import com.ixvebex.collections.core.import_.executor.ImportSummary

internal object CompletedStepComposableSingletons {
    @JvmField
    val viewErrorReportButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        // The content description uses the same string as the visible label, so a screen reader
        // announces the wording that is shown.
        Icon(imageVector = Icons.Default.ErrorOutline, contentDescription = stringResource(R.string.view_error_report))
        // The 8 dp spacer keeps the icon and the text apart inside the button's RowScope.
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.view_error_report),
        )
    }

    @JvmField
    val doneButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.done),
        )
    }

    @JvmField
    val completedWithErrorReportPreview: @Composable (() -> Unit) = @Composable {
        // Of 150 rows, 145 were imported and 2 invalid, with 145 items created, over 25,000 ms
        // (25 s).
        val result = ImportResult(
            status = ImportStatus.COMPLETED,
            summary = ImportSummary(
                totalRows = 150,
                successCount = 145,
                invalidCount = 2,
                errorCount = 0,
                createdCount = 145,
                durationMs = 25_000,
            ),
            errorRows = emptyList(),
            invalidRows = emptyList(),
        )
        // hasErrorReport is passed apart from the summary and is set to true for this case.
        CompletedStep(
            result = result,
            hasErrorReport = true,
            onViewErrorReport = {},
            onDone = {},
        )
    }

    @JvmField
    val cancelledPreview: @Composable (() -> Unit) = @Composable {
        // This is a cancelled run in which 45 of 150 rows succeeded and created items within
        // 15,000 ms. The remaining 105 rows appear in none of the counts.
        val result = ImportResult(
            status = ImportStatus.CANCELLED,
            summary = ImportSummary(
                totalRows = 150,
                successCount = 45,
                invalidCount = 0,
                errorCount = 0,
                createdCount = 45,
                durationMs = 15_000,
            ),
            errorRows = emptyList(),
            invalidRows = emptyList(),
        )
        // hasErrorReport is false here, which matches the zero invalid and error counts in this
        // summary.
        CompletedStep(
            result = result,
            hasErrorReport = false,
            onViewErrorReport = {},
            onDone = {},
        )
    }
}

/*
 * Holds a reusable cancel label and two previews of ImportingStep, one running and one cancelling,
 * each stored once in a @JvmField. Both previews build the same ImportProgress by hand.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R
import com.ixvebex.collections.core.import_.executor.ImportProgress

internal object ImportingStepComposableSingletons {
    @JvmField
    val cancelButtonText: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = stringResource(R.string.cancel),
        )
    }

    @JvmField
    val importingPreview: @Composable (() -> Unit) = @Composable {
        // The sample shows 45 of 150 rows processed after 15,000 ms. That is 45 / 150 = 30% done,
        // at 45 / 15 = 3 rows per second.
        val progress = ImportProgress(
            currentRow = 45,
            totalRows = 150,
            processedRows = 45,
            elapsedMs = 15_000,
        )
        // With isCancelled set to false, the step renders its in-progress state, and onCancel does
        // nothing when pressed.
        ImportingStep(progress = progress, isCancelled = false, onCancel = {})
    }

    @JvmField
    val cancellingPreview: @Composable (() -> Unit) = @Composable {
        val progress = ImportProgress(
            currentRow = 45,
            totalRows = 150,
            processedRows = 45,
            elapsedMs = 15_000,
        )
        // This uses the same progress as above but sets isCancelled to true, so only the
        // cancelling state differs.
        ImportingStep(progress = progress, isCancelled = true, onCancel = {})
    }
}

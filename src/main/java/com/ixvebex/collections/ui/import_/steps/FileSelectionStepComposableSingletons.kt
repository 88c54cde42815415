/*
 * Provides the file-picker button content, made of an icon, an 8 dp gap and a label, along with a
 * preview of FileSelectionStep. Each is held once in a @JvmField so the same lambda is reused.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

internal object FileSelectionStepComposableSingletons {
    @JvmField
    val selectExcelFileButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        // The icon's content description repeats the label string below, so assistive tools read
        // the same text.
        Icon(imageVector = Icons.Default.FileOpen, contentDescription = stringResource(R.string.select_excel_file))
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.select_excel_file),
        )
    }

    @JvmField
    val fileSelectionPreview: @Composable (() -> Unit) = @Composable {
        // The preview's onFileSelected ignores its input, so choosing a file here has no effect.
        FileSelectionStep(onFileSelected = {})
    }
}

/*
 * Starts an import by letting the user pick a spreadsheet in the system document picker, limited
 * to the two Excel MIME types, and hands the chosen document's Uri to onFileSelected. The launcher
 * is registered during composition and launched only from the button's click, so the picker opens
 * only on a tap.
 */
package com.ixvebex.collections.ui.import_.steps

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

/** The MIME types of .xlsx and .xls files, offered by the document picker. */
private val EXCEL_MIME_TYPES = arrayOf(
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    "application/vnd.ms-excel",
)

/** First import step: picks the spreadsheet through the system's document picker. */
@Composable
fun FileSelectionStep(onFileSelected: (Uri) -> Unit) {
    // Backing out of the picker yields a null Uri. Then nothing is called and this step stays on
    // screen.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(onFileSelected)
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.import_select_file_title), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.import_select_file_description),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // OpenDocument takes the MIME type array as its input, so the picker offers only .xlsx and
        // .xls documents.
        Button(
            onClick = { launcher.launch(EXCEL_MIME_TYPES) },
            content = FileSelectionStepComposableSingletons.selectExcelFileButtonContent,
        )
    }
}

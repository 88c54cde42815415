package com.ixvebex.collections.ui.import_

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.R

/**
 * Shared composable lambdas for the error report dialog of the import screen.
 */
internal object `ComposableSingletons$ImportScreenKt` {

    // Label of the "send error report by e-mail" button.
    internal val `lambda$-1058789240`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.send_error_report_email))
    }

    // Label of the close button.
    internal val `lambda$-695322742`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.close))
    }

    // Title of the error report dialog.
    internal val `lambda$272402831`: @Composable () -> Unit = {
        Text(stringResource(R.string.error_report_title))
    }
}

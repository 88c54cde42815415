/*
 * Puts the Material 3 DatePicker inside a DatePickerDialog, with OK and Cancel labels taken from
 * the platform's own strings.
 */
package com.ixvebex.collections.core.components

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * A Material 3 date picker dialog, shown while [show]. OK reports the picked day (UTC epoch
 * milliseconds) and then dismisses.
 */
@Composable
fun AppDatePickerDialog(
    show: Boolean,
    initialMillis: Long?,
    onDateSelected: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early drops the picker state, so each new showing starts again from initialMillis.
    if (!show) return
    // initialMillis is read only when the state is created. A change to it while the dialog is
    // open is not picked up.
    val state = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
    // OK with no day selected skips onDateSelected but still dismisses.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let(onDateSelected)
                onDismiss()
            }) { Text(stringResource(android.R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
    ) {
        DatePicker(state = state)
    }
}

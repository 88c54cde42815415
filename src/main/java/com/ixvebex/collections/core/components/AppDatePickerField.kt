package com.ixvebex.collections.core.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.formatDate
import com.ixvebex.collections.core.utils.fromIsoDate
import com.ixvebex.collections.core.utils.toIsoDate

/**
 * A read-only Material 3 OutlinedTextField-based date picker field that
 * opens an AppDatePickerDialog on click. Supports initial value display and
 * returns an ISO8601 date string via onValueChange (null when cleared).
 *
 * @param value ISO8601 date string of the currently chosen date, or null.
 * @param onValueChange Callback invoked with the selected ISO8601 date on OK, or null on clear.
 * @param modifier Modifier applied to the enclosing Column.
 * @param label Field label text.
 * @param placeholder Placeholder text to show when no date is selected.
 * @param isError Whether to show error styling.
 * @param errorMessage Optional error text displayed below the field, shown only when [isError] is true.
 * @param textStyle Text style for the input value.
 */
@Composable
fun AppDatePickerField(
    value: String?,
    onValueChange: (String?) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(R.string.date_select_hint),
    isError: Boolean = false,
    errorMessage: String? = null,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge
) {
    // With plain remember, the picker goes back to closed whenever this field leaves composition.
    var showPicker by remember { mutableStateOf(false) }

    Column(modifier = modifier) {
        // The key is Unit, so the tap detector is installed once and is not restarted on
        // recomposition. Every tap anywhere on the field, including the trailing icon area, sets
        // showPicker to true.
        Box(modifier = Modifier.fillMaxWidth().pointerInput(Unit) { detectTapGestures { showPicker = true } }) {
            AppOutlinedTextField(
                value = value.formatDate() ?: "",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                textStyle = textStyle,
                label = { Text(text = label, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
                placeholder = { Text(text = placeholder, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1) },
                trailingIcon = {
                    Row(horizontalArrangement = Arrangement.spacedBy(0.dp)) {
                        // An empty string counts as no date, just like null. It shows the calendar
                        // icon rather than the clear button.
                        if (!value.isNullOrEmpty()) {
                            IconButton(onClick = {
                                onValueChange(null)
                            }) {
                                Icon(imageVector = Icons.Rounded.Clear, contentDescription = "Clear date")
                            }
                        } else {
                            // This icon only decorates the field. It reuses the hint text as its
                            // content description.
                            Icon(imageVector = Icons.Rounded.DateRange, contentDescription = stringResource(R.string.date_select_hint))
                        }
                    }
                },
                isError = isError,
                singleLine = true,
                maxLines = 1,
                // The field is disabled so taps reach the Box; keep it looking enabled
                colors = TextFieldDefaults.colors(
                    disabledTextColor = MaterialTheme.colorScheme.onSurface,
                    disabledContainerColor = MaterialTheme.colorScheme.surface,
                    disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledPlaceholderColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledTrailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    disabledIndicatorColor = MaterialTheme.colorScheme.outline,
                    disabledSupportingTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
        // isError on its own only styles the field. The message line appears only when a non-null
        // errorMessage is also given.
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The dialog stays composed until onDismiss sets showPicker to false. Picking a date
        // reports the value through onValueChange but does not clear showPicker here.
        if (showPicker) {
            // Convert ISO date to millis for initial selection
            val initialMillis = value.fromIsoDate()?.toLongOrNull()

            // The date helpers work on strings, so millis goes out as a Long and comes back
            // through toString. A value that fromIsoDate cannot turn into a Long gives a null
            // initialMillis, so the dialog opens with no preselected date.
            AppDatePickerDialog(
                show = true,
                initialMillis = initialMillis,
                onDateSelected = { millis ->
                    // Convert millis back to ISO date and return
                    val iso = millis.toString().toIsoDate()
                    onValueChange(iso)
                },
                onDismiss = {
                    showPicker = false
                }
            )
        }
    }
}

@Preview(showBackground = true, widthDp = 200)
@Composable
private fun AppDatePickerFieldPreview() {
    AppTheme {
        Column {
            AppDatePickerField(
                value = "2026-01-07",
                onValueChange = {},
                label = "Due Date",
                placeholder = "Select due date"
            )
        }
    }
}

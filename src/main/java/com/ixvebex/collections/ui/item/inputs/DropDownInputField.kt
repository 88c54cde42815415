/*
 * Draws a form field for picking one option from a list and opens a modal bottom sheet with every
 * option when tapped. The caller owns the selected value: the field finds the option whose id
 * equals value, shows its label and color swatch, and reports changes through onValueChange. It
 * sends an option id when a row is picked, or null when the clear icon is pressed. The only local
 * state is whether the sheet is showing. BottomSheetOptionItem draws each row in the sheet and
 * passes its option back to the list's click handler.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.components.AppModalBottomSheet
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun DropDownInputField(
    field: Field,
    value: String?,
    onValueChange: (String?) -> Unit,
    isError: Boolean = false,
    errorMessage: String? = null,
    modifier: Modifier = Modifier,
    options: List<Dropdown> = emptyList(),
    onManageClick: () -> Unit = {}
) {
    // The cast throws if the field's attributes are of another type, so only dropdown fields may
    // be passed in.
    val attrs = field.fieldSpecs.fieldAttributes as FieldTypeDropDown.Attr
    // The flag lives in remember, so it survives recomposition but not a configuration change.
    var showBottomSheet by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()

    // Find the selected option
    val selectedOption = options.find { it.id == value }

    Column(modifier = modifier) {
        Column {
            // Required fields get an asterisk appended, so a label "Color" is shown as "Color*".
            Text(
                text = if (field.fieldSpecs.required) field.fieldSpecs.label.plus("*") else field.fieldSpecs.label,
                modifier = Modifier.padding(bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // The whole row opens the sheet when tapped, and its border switches to the error
            // color while isError is true.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        width = 1.dp,
                        color = if (isError) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.outline,
                        shape = MaterialTheme.shapes.small
                    )
                    .clickable { showBottomSheet = true }
                    .padding(start = 16.dp, top = 16.dp, end = 12.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the swatch and text all the width left over, which keeps the
                // trailing icon pinned to the end.
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A swatch is drawn only when a matching option exists and has a color. A null
                    // value or an id with no match leaves selectedOption null, so nothing is drawn
                    // here.
                    if (selectedOption?.color != null) {
                        Box(
                            modifier = Modifier
                                .size(24.dp)
                                .clip(CircleShape)
                                .background(Color.White)
                                .padding(2.dp)
                        ) {
                            // The outer white circle with 2dp padding leaves a white ring around
                            // this inner circle. If parseColor yields null, the primary color is
                            // used instead.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(CircleShape)
                                    .background(selectedOption.color.parseColor() ?: MaterialTheme.colorScheme.primary)
                            )
                        }
                    }
                    // With no selection the hint string is shown in the muted variant color, so it
                    // reads as a placeholder.
                    Text(
                        text = selectedOption?.label ?: stringResource(R.string.dropdown_select_hint),
                        color = if (selectedOption != null) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }

                // The clear icon appears only when something is selected and the field is not
                // required, and only then is it clickable; tapping it sends null. Otherwise the
                // unfold icon has no click handler of its own, so a tap on it reaches the row and
                // opens the sheet.
                Icon(
                    imageVector = if (selectedOption != null && !field.fieldSpecs.required) Icons.Rounded.Clear else Icons.Default.UnfoldMore,
                    contentDescription = if (selectedOption != null && !field.fieldSpecs.required) stringResource(R.string.clear) else stringResource(R.string.dropdown_select_hint),
                    modifier = Modifier.then(
                        if (selectedOption != null && !field.fieldSpecs.required) Modifier.clickable(onClick = {
                            onValueChange(null)
                        }) else Modifier
                    ),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The message shows only if isError is true and a message is given. An error with a null
        // message only changes the border color.
        if (isError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The sheet is composed only while the flag is set. Dismissing it, picking an option or
        // pressing manage all clear the flag.
        if (showBottomSheet) {
            AppModalBottomSheet(
                onDismissRequest = { showBottomSheet = false },
                modifier = Modifier.padding(bottom = 24.dp),
                sheetState = sheetState
            ) {
                Column(modifier = Modifier.padding(bottom = 16.dp)) {
                    // Header with Title and Manage Button
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The sheet title uses the plain label, with no asterisk for required
                        // fields.
                        Text(
                            text = field.fieldSpecs.label,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium
                        )

                        // The sheet is hidden before onManageClick runs, so it is already closing
                        // when the caller reacts.
                        TextButton(onClick = {
                            showBottomSheet = false
                            onManageClick()
                        }) {
                            Text(
                                text = stringResource(R.string.action_manage),
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }

                    // Options List
                    LazyColumn {
                        // Picking a row sends its id up and closes the sheet. The new label
                        // appears only once the caller passes that id back as value.
                        items(options) { option ->
                            BottomSheetOptionItem(
                                option = option,
                                onOptionClick = { selected ->
                                    onValueChange(selected.id)
                                    showBottomSheet = false
                                }
                            )
                            // The divider goes between rows, not after the last one. Each option
                            // is checked for equality with options.last(), and last() cannot throw
                            // here because items runs only for existing elements.
                            if (option != options.last()) {
                                // The 52dp inset for rows with a color is 16dp padding plus a 24dp
                                // swatch plus 12dp spacing. This lines the divider up with the
                                // label text.
                                HorizontalDivider(
                                    modifier = Modifier.padding(
                                        start = if (option.color != null) 52.dp else 16.dp
                                    ),
                                    thickness = 0.5.dp,
                                    color = MaterialTheme.colorScheme.outlineVariant
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable sheet row: an optional color swatch without the white ring used in the field,
 * then the label. A click hands the whole Dropdown to onOptionClick.
 */
@Composable
fun BottomSheetOptionItem(
    option: Dropdown,
    onOptionClick: (Dropdown) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOptionClick(option) }
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Options without a color get no swatch, so their label starts at the 16dp padding.
        if (option.color != null) {
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(option.color.parseColor() ?: MaterialTheme.colorScheme.primary)
            )
        }
        // Labels always use the onSurface color, so the currently selected option is not marked in
        // the list.
        Text(
            text = option.label,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun DropDownInputFieldPreview() {
    AppTheme {
    }
}

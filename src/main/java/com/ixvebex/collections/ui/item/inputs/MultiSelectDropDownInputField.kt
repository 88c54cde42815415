/*
 * Edits a multi-select dropdown field as a bordered box of chips for the chosen options; tapping
 * the box opens a bottom sheet that lists every option with a checkbox. The selection lives with
 * the caller. Every change (removing a chip, toggling a checkbox, or clearing all) is sent through
 * onSelectionChange as a complete new id list, and it shows only once selectedIds comes back
 * updated. The only state held here is whether the sheet is open.
 */
package com.ixvebex.collections.ui.item.inputs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.ext.parseColor
import com.ixvebex.collections.core.components.AppModalBottomSheet
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field

/**
 * Multi-select dropdown input: chips of the selected options (each removable) and a bottom sheet
 * with a checkbox per option, "Manage" and "Clear all".
 */
@Composable
fun MultiSelectDropDownInputField(
    field: Field,
    selectedIds: List<String>,
    onSelectionChange: (List<String>) -> Unit,
    dropdowns: List<Dropdown>,
    onManageClick: () -> Unit = {},
    isError: Boolean = false,
    errorText: String? = null,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions, so the sheet stays open while the selection changes
    // underneath it.
    var showBottomSheet by remember { mutableStateOf(false) }
    // One sheet state is remembered and reused each time the sheet is shown.
    val sheetState = rememberModalBottomSheetState()
    // Kept in option order; ids without an option are not shown.
    val selectedOptions = dropdowns.filter { it.id in selectedIds }

    Column(modifier = modifier) {
        // The label sits above the box in small text, with an asterisk when the field is required.
        Text(
            text = if (field.fieldSpecs.required) field.fieldSpecs.label.plus("*") else field.fieldSpecs.label,
            modifier = Modifier.padding(bottom = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // The whole box is one click target that opens the sheet. Its border takes the error
        // colour when isError is set.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                    shape = MaterialTheme.shapes.small
                )
                .clickable { showBottomSheet = true }
                .padding(start = 16.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Example: options [a, b, c] with selectedIds [c, a, x] show chips a then c, and x is
            // dropped. If no id matches an option, the hint shows even though selectedIds is not
            // empty.
            if (selectedOptions.isEmpty()) {
                Text(
                    text = stringResource(R.string.dropdown_select_hint),
                    modifier = Modifier.weight(1f).padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                FlowRow(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Tapping a chip removes its id. List minus drops only the first occurrence,
                    // so a duplicated id would take two taps to clear. The colour dot appears only
                    // on options that have a colour.
                    selectedOptions.forEach { option ->
                        InputChip(
                            selected = true,
                            onClick = { onSelectionChange(selectedIds - option.id) },
                            label = { Text(option.label) },
                            leadingIcon = option.color?.let { hex -> { ColorDot(hex) } },
                            trailingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = stringResource(R.string.clear),
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        )
                    }
                }
            }
            Icon(
                imageVector = Icons.Default.UnfoldMore,
                contentDescription = stringResource(R.string.dropdown_select_hint),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Error text shows only when isError is set and a message is given.
        if (isError && errorText != null) {
            Text(
                text = errorText,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // The sheet is composed only while the flag is set. Dismissing it by swipe or by tapping
        // outside clears the flag.
        if (showBottomSheet) {
            AppModalBottomSheet(
                onDismissRequest = { showBottomSheet = false },
                modifier = Modifier.padding(bottom = 24.dp),
                sheetState = sheetState
            ) {
                Column(modifier = Modifier.padding(bottom = 16.dp)) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = field.fieldSpecs.label,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // Clear all empties the selection but leaves the sheet open.
                        TextButton(onClick = { onSelectionChange(emptyList()) }) {
                            Text(text = stringResource(R.string.clear_all), style = MaterialTheme.typography.labelLarge)
                        }
                        // Manage closes the sheet first and then hands over to onManageClick.
                        TextButton(onClick = {
                            showBottomSheet = false
                            onManageClick()
                        }) {
                            Text(text = stringResource(R.string.action_manage), style = MaterialTheme.typography.labelLarge)
                        }
                    }
                    LazyColumn {
                        // Every option is listed in the given order, and checked is worked out per
                        // row from selectedIds.
                        items(dropdowns) { option ->
                            val checked = option.id in selectedIds
                            // Toggling keeps the sheet open so several options can be picked.
                            val toggle = {
                                onSelectionChange(if (checked) selectedIds - option.id else selectedIds + option.id)
                            }
                            // The row and its checkbox share one toggle, so tapping either does
                            // the same thing. Adding appends at the end: with [a] selected,
                            // toggling c gives [a, c], and then toggling a gives [c].
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = toggle)
                                    .padding(horizontal = 16.dp, vertical = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Checkbox(checked = checked, onCheckedChange = { toggle() })
                                option.color?.let { ColorDot(it) }
                                Text(
                                    text = option.label,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodyLarge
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
 * Draws a 16dp circle in the parsed colour. When parseColor returns null, the theme's primary
 * colour is used instead.
 */
@Composable
private fun ColorDot(hex: String) {
    Box(
        modifier = Modifier
            .size(16.dp)
            .clip(CircleShape)
            .background(hex.parseColor() ?: MaterialTheme.colorScheme.primary)
    )
}

/*
 * Lays out the column-mapping step of a spreadsheet import: a heading, a list with one dropdown
 * row per column header, and a button that starts the import. Each row reads its current target
 * from the ColumnMapping, keyed by header text, and reports a choice through onUpdateColumnMapping
 * with that header. The caller owns the mapping, so a row changes only after the updated mapping
 * is passed back. The start button stays disabled until at least one column maps to something
 * other than Unmapped.
 */
package com.ixvebex.collections.ui.import_.steps

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import com.ixvebex.collections.core.import_.mapping.MappingTarget
import com.ixvebex.collections.core.import_.model.SpreadsheetMetadata

/** Second import step: one row per spreadsheet column, each with the field (or folder) it feeds. */
@Composable
fun ColumnMappingStep(
    metadata: SpreadsheetMetadata?,
    columnMapping: ColumnMapping?,
    availableFields: List<Field>,
    onUpdateColumnMapping: (String, MappingTarget) -> Unit,
    onStartImport: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(stringResource(R.string.map_columns_title), style = MaterialTheme.typography.titleLarge)
        // With null metadata the file name line is skipped, and the list below is empty.
        metadata?.let { Text(it.fileName, style = MaterialTheme.typography.bodySmall) }
        // Both header cells take equal weight, matching the two weight(1f) halves of each
        // MappingRow, so the headings line up over the columns below.
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            Text(stringResource(R.string.excel_column_header), Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
            Text(stringResource(R.string.field_header), Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
        }
        HorizontalDivider()
        // The list takes weight(1f), so it fills the space between the headings and the button and
        // keeps the button at the bottom however many columns there are.
        LazyColumn(Modifier.weight(1f)) {
            // A header with no entry in the mapping shows as Unmapped. Two columns with the same
            // header text read and write the same map entry, so a choice on one shows on both.
            items(metadata?.headers.orEmpty()) { header ->
                MappingRow(
                    header = header,
                    target = columnMapping?.mappings?.get(header) ?: MappingTarget.Unmapped,
                    availableFields = availableFields,
                    onSelect = { onUpdateColumnMapping(header, it) },
                )
            }
        }
        // Enabled only when some value is not Unmapped. A null mapping, an empty map, or a map
        // holding only Unmapped values all give false, because the safe-call chain yields null or
        // false and neither equals true. Example: {A: Unmapped, B: Folder} enables the button.
        Button(
            onClick = onStartImport,
            modifier = Modifier.fillMaxWidth(),
            enabled = columnMapping?.mappings?.values?.any { it !is MappingTarget.Unmapped } == true,
            content = ColumnMappingStepComposableSingletons.startImportButtonText,
        )
    }
}

/**
 * One column's row: the header on the left, and on the right a button naming the current target
 * that opens a menu. The options are rebuilt on every composition: None and Folder first, then one
 * Field target per available field carrying its id and label. The expanded flag is local to each
 * row, and picking an item closes the menu before the choice is reported.
 */
@Composable
private fun MappingRow(
    header: String,
    target: MappingTarget,
    availableFields: List<Field>,
    onSelect: (MappingTarget) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    val options = listOf<Pair<MappingTarget, String>>(
        MappingTarget.Unmapped to stringResource(R.string.none),
        MappingTarget.Folder to stringResource(R.string.folder),
    ) + availableFields.map { MappingTarget.Field(it.id, it.fieldSpecs.label) to it.fieldSpecs.label }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(header, Modifier.weight(1f))
        Box(Modifier.weight(1f)) {
            TextButton(onClick = { expanded = true }) {
                Text(
                    when (target) {
                        // Unmapped shows a "select field" prompt rather than the None label the
                        // menu uses. A Field target shows the label stored in the target itself.
                        MappingTarget.Unmapped -> stringResource(R.string.select_field)
                        MappingTarget.Folder -> stringResource(R.string.folder)
                        is MappingTarget.Field -> target.label
                    },
                )
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                options.forEach { (option, label) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { expanded = false; onSelect(option) })
                }
            }
        }
    }
}

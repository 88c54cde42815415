/*
 * Renders the items screen's display options in a modal bottom sheet: a row of view type chips,
 * then sections that appear or hide depending on the chosen view type. Every value shown arrives
 * as a parameter and every user action leaves through a callback, so the sheet holds no state of
 * its own. The caller has to feed each new value back in before a chip or switch shows the change.
 * DisplayOptionsBottomSheet only wraps DisplayOptionsContent, and DisplayOptionsContent delegates
 * the fields block to VisibleFieldsSection and the grid block to GridViewControls. The private
 * preview functions call DisplayOptionsContent directly with sample state for each of the four
 * view types.
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SheetState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppModalBottomSheet
import com.ixvebex.collections.core.components.AppSwitch
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.repositories.GridConfig
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.ui.items.VisibleFieldInfo

/**
 * Bottom sheet controlling display options for the items screen.
 *
 * It takes the current display state and emits user interaction callbacks.
 */
@Composable
fun DisplayOptionsBottomSheet(
    onDismissRequest: () -> Unit, sheetState: SheetState, viewType: ItemsViewType,
    aspectMode: String, gridViewConfig: GridConfig, visibleFields: List<VisibleFieldInfo>,
    showFieldLabels: Boolean, showInactive: Boolean, onViewTypeChange: (ItemsViewType) -> Unit,
    onAspectModeChange: (String) -> Unit, onGridViewConfigChange: (GridConfig) -> Unit,
    onShowFieldLabelsChange: (Boolean) -> Unit, onShowInactiveChange: (Boolean) -> Unit,
    onEditVisibleFieldsClick: () -> Unit
) {
    // Dismissal and sheet state pass straight through to AppModalBottomSheet; this function adds
    // nothing beyond wiring the content into the sheet.
    AppModalBottomSheet(onDismissRequest = onDismissRequest, sheetState = sheetState) {
        // Arguments are passed by position, so their order must match DisplayOptionsContent's
        // parameter list. Several neighbours share a type (two Boolean flags, two Boolean
        // callbacks), so a swapped pair would still compile but drive the wrong setting.
        DisplayOptionsContent(
            viewType, aspectMode, gridViewConfig, visibleFields, showFieldLabels,
            showInactive, onViewTypeChange, onAspectModeChange, onGridViewConfigChange,
            onShowFieldLabelsChange, onShowInactiveChange, onEditVisibleFieldsClick
        )
    }
}

/**
 * Which sections appear depends on the view type. LIST and GRID show the fields section with the
 * labels switch, plus the aspect chips. GRID also adds grid controls. THUMBNAIL skips the fields
 * section but shows the aspect chips and grid controls. TABLE shows only the fields section,
 * without the labels switch.
 */
@Composable
internal fun DisplayOptionsContent(
    viewType: ItemsViewType,
    aspectMode: String,
    gridViewConfig: GridConfig,
    visibleFields: List<VisibleFieldInfo>,
    showFieldLabels: Boolean,
    showInactive: Boolean,
    onViewTypeChange: (ItemsViewType) -> Unit,
    onAspectModeChange: (String) -> Unit,
    onGridViewConfigChange: (GridConfig) -> Unit,
    onShowFieldLabelsChange: (Boolean) -> Unit,
    onShowInactiveChange: (Boolean) -> Unit,
    onEditVisibleFieldsClick: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = stringResource(R.string.display),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each chip is selected only when its value equals viewType, so exactly one chip is
            // highlighted. The click lambda is remembered with onViewTypeChange as its key, so it
            // is rebuilt only when the caller supplies a new callback. A click sends an analytics
            // signal first and then reports the new view type.
            FilterChip(
                selected = viewType == ItemsViewType.LIST,
                onClick = remember(onViewTypeChange) { { AppAnalytics.signal("view_type_list"); onViewTypeChange(ItemsViewType.LIST) } },
                label = { Text(stringResource(R.string.view_type_list)) }
            )
            FilterChip(
                selected = viewType == ItemsViewType.GRID,
                onClick = remember(onViewTypeChange) { { AppAnalytics.signal("view_type_grid"); onViewTypeChange(ItemsViewType.GRID) } },
                label = { Text(stringResource(R.string.grid)) }
            )
            // This chip reports THUMBNAIL to the callback but sends the signal name
            // "view_type_gallery". Anything that counts these signals has to match on that name,
            // not on the enum value.
            FilterChip(
                selected = viewType == ItemsViewType.THUMBNAIL,
                onClick = remember(onViewTypeChange) { { AppAnalytics.signal("view_type_gallery"); onViewTypeChange(ItemsViewType.THUMBNAIL) } },
                label = { Text(stringResource(R.string.view_type_thumbnail)) }
            )
            FilterChip(
                selected = viewType == ItemsViewType.TABLE,
                onClick = remember(onViewTypeChange) { { AppAnalytics.signal("view_type_table"); onViewTypeChange(ItemsViewType.TABLE) } },
                label = { Text(stringResource(R.string.view_type_table)) }
            )
        }

        // Thumbnail view drops the whole fields section. Table keeps it but passes false for the
        // labels toggle, so only LIST and GRID show the field labels switch.
        if (viewType != ItemsViewType.THUMBNAIL) {
            VisibleFieldsSection(
                visibleFields = visibleFields,
                showFieldLabels = showFieldLabels,
                showFieldLabelsToggle = viewType != ItemsViewType.TABLE,
                onShowFieldLabelsChange = onShowFieldLabelsChange,
                onEditVisibleFieldsClick = onEditVisibleFieldsClick,
                showInactive = showInactive,
                onShowInactiveChange = onShowInactiveChange
            )
        }

        // The aspect chips compare aspectMode against fixed strings. Any value other than
        // "SQUARE", "PORTRAIT" or "LANDSCAPE" leaves no chip selected, although clicking a chip
        // still reports one of those three strings.
        if (viewType != ItemsViewType.TABLE) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = stringResource(R.string.aspect_ratio),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    FilterChip(
                        selected = aspectMode == "SQUARE",
                        onClick = remember(onAspectModeChange) { { onAspectModeChange("SQUARE") } },
                        label = { Text(stringResource(R.string.square)) }
                    )
                    FilterChip(
                        selected = aspectMode == "PORTRAIT",
                        onClick = remember(onAspectModeChange) { { onAspectModeChange("PORTRAIT") } },
                        label = { Text(stringResource(R.string.portrait)) }
                    )
                    FilterChip(
                        selected = aspectMode == "LANDSCAPE",
                        onClick = remember(onAspectModeChange) { { onAspectModeChange("LANDSCAPE") } },
                        label = { Text(stringResource(R.string.landscape)) }
                    )
                }
            }
        }

        // Grid controls receive the config unchanged, and their changes go straight back out
        // through onGridViewConfigChange.
        if (viewType == ItemsViewType.GRID || viewType == ItemsViewType.THUMBNAIL) {
            GridViewControls(
                config = gridViewConfig,
                onConfigChange = onGridViewConfigChange
            )
        }
    }
}

/**
 * Stacks four parts in order: a header with an Edit button, a read-only row of field chips, an
 * optional field labels switch, and an inactive items switch. The defaults for showInactive and
 * its callback never take effect here, because DisplayOptionsContent always passes both.
 */
@Composable
private fun VisibleFieldsSection(
    visibleFields: List<VisibleFieldInfo>,
    showFieldLabels: Boolean,
    showFieldLabelsToggle: Boolean,
    onShowFieldLabelsChange: (Boolean) -> Unit,
    onEditVisibleFieldsClick: () -> Unit,
    showInactive: Boolean = false,
    onShowInactiveChange: (Boolean) -> Unit = {}
) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.visible_fields),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface
            )
            // The Edit button is the only way out of this section to change which fields are
            // visible. It just calls onEditVisibleFieldsClick.
            TextButton(onClick = onEditVisibleFieldsClick) {
                Text(stringResource(R.string.action_edit))
            }
        }

        // With an empty list, no chip row is composed at all, so the header sits directly above
        // the switches.
        if (visibleFields.isNotEmpty()) {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The chips have an empty click handler, so they are display only. Each label is
                // limited to one line, which keeps long field names from making chips taller; the
                // LazyRow scrolls horizontally when the chips overflow.
                items(visibleFields) { field ->
                    AssistChip(
                        onClick = {},
                        label = { Text(field.label, maxLines = 1) }
                    )
                }
            }
        }

        // The labels switch reflects showFieldLabels and passes the toggled value to
        // onShowFieldLabelsChange; it appears only when the caller's flag allows it.
        if (showFieldLabelsToggle) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 0.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.display_show_field_labels),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                AppSwitch(
                    checked = showFieldLabels,
                    onCheckedChange = onShowFieldLabelsChange
                )
            }
        }

        // The inactive items switch has no flag of its own. It appears whenever the section does,
        // which means for LIST, GRID and TABLE.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.show_inactive_items),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
            AppSwitch(
                checked = showInactive,
                onCheckedChange = onShowInactiveChange
            )
        }
    }
}

/**
 * Sample list state with three fields and labels on. It shows the labels switch and the aspect
 * chips with SQUARE selected, but no grid controls, because LIST is not a grid type.
 */
@Composable
private fun DisplayOptionsListContentPreview() {
    AppTheme {
        DisplayOptionsContent(
            viewType = ItemsViewType.LIST,
            aspectMode = "SQUARE",
            gridViewConfig = GridConfig(),
            visibleFields = listOf(
                VisibleFieldInfo("NUMBER", stringResource(R.string.number_short), FieldTypeText),
                VisibleFieldInfo("PERIOD", stringResource(R.string.period_shortest), FieldTypeText),
                VisibleFieldInfo("CREATOR", stringResource(R.string.creator_and_culture), FieldTypeText)
            ),
            showFieldLabels = true,
            showInactive = false,
            onViewTypeChange = {},
            onAspectModeChange = {},
            onGridViewConfigChange = {},
            onShowFieldLabelsChange = {},
            onShowInactiveChange = {},
            onEditVisibleFieldsClick = {}
        )
    }
}

/**
 * Sample grid state that exercises every section except none are hidden: both switches, the aspect
 * chips with PORTRAIT selected, and grid controls built from a default GridConfig.
 */
@Composable
private fun DisplayOptionsGridPreview() {
    AppTheme {
        DisplayOptionsContent(
            viewType = ItemsViewType.GRID,
            aspectMode = "PORTRAIT",
            gridViewConfig = GridConfig(),
            visibleFields = listOf(
                VisibleFieldInfo("NUMBER", stringResource(R.string.number_short), FieldTypeText),
                VisibleFieldInfo("PRICE", stringResource(R.string.sell_price), FieldTypeText)
            ),
            showFieldLabels = false,
            showInactive = true,
            onViewTypeChange = {},
            onAspectModeChange = {},
            onGridViewConfigChange = {},
            onShowFieldLabelsChange = {},
            onShowInactiveChange = {},
            onEditVisibleFieldsClick = {}
        )
    }
}

/**
 * The empty field list has no visible effect here, because THUMBNAIL hides the fields section
 * before the list is read. Only the aspect chips, with LANDSCAPE selected, and the grid controls
 * appear.
 */
@Composable
private fun DisplayOptionsThumbnailPreview() {
    AppTheme {
        DisplayOptionsContent(
            viewType = ItemsViewType.THUMBNAIL,
            aspectMode = "LANDSCAPE",
            gridViewConfig = GridConfig(),
            visibleFields = emptyList(),
            showFieldLabels = false,
            showInactive = false,
            onViewTypeChange = {},
            onAspectModeChange = {},
            onGridViewConfigChange = {},
            onShowFieldLabelsChange = {},
            onShowInactiveChange = {},
            onEditVisibleFieldsClick = {}
        )
    }
}

/**
 * Table state with four fields. The aspect chips, grid controls and labels switch are all hidden,
 * so aspectMode, gridViewConfig and showFieldLabels have no effect on what this preview renders.
 */
@Composable
private fun DisplayOptionsTablePreview() {
    AppTheme {
        DisplayOptionsContent(
            viewType = ItemsViewType.TABLE,
            aspectMode = "SQUARE",
            gridViewConfig = GridConfig(),
            visibleFields = listOf(
                VisibleFieldInfo("NUMBER", stringResource(R.string.number_short), FieldTypeText),
                VisibleFieldInfo("LOCATION", stringResource(R.string.location), FieldTypeText),
                VisibleFieldInfo("STATUS", stringResource(R.string.status), FieldTypeText),
                VisibleFieldInfo("PURCHASE_DATE", stringResource(R.string.purchased), FieldTypeText)
            ),
            showFieldLabels = true,
            showInactive = true,
            onViewTypeChange = {},
            onAspectModeChange = {},
            onGridViewConfigChange = {},
            onShowFieldLabelsChange = {},
            onShowInactiveChange = {},
            onEditVisibleFieldsClick = {}
        )
    }
}

/*
 * Shows the active filters of a FilterState as a horizontally scrolling row of chips, led by a
 * clear-all chip, and renders nothing when no filter is active. Dropdown filters become one chip
 * per selected option, resolved against fieldOptions by id. Every other filter becomes a single
 * chip labelled by buildFilterChipText. The row keeps no state of its own: removals are only
 * reported through onRemoveFilter (by field id) or onRemoveDropdownOption (by field and option
 * id).
 */
package com.ixvebex.collections.ui.items.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FilterValue
import com.ixvebex.collections.core.data.model.field.Dropdown

@Composable
fun ActiveFiltersRow(
    filterState: FilterState,
    fieldOptions: Map<String, List<Dropdown>>,
    onRemoveFilter: (String) -> Unit,
    onRemoveDropdownOption: (fieldId: String, optionId: String) -> Unit,
    onClearAll: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning early leaves the composable empty, so the caller gets no padding or blank space
    // while no filter is set.
    if (!filterState.hasActiveFilters()) return

    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            ClearAllChip(onClearAll = onClearAll)
        }
        // Chips follow the iteration order of activeFilters. Within a dropdown filter, chips
        // follow the order of fieldOptions, not selectedOptionIds. A selected id with no matching
        // option, or a field missing from fieldOptions, produces no chip.
        filterState.activeFilters.forEach { (fieldId, value) ->
            if (value is FilterValue.DropdownFilter) {
                // Jede gewählte Option als Einzel-Chip.
                val selectedOptions = (fieldOptions[fieldId] ?: emptyList())
                    .filter { it.id in value.selectedOptionIds }
                // No keys are given, so these items are identified by position. Removing one
                // option shifts the later chips into the earlier slots.
                items(selectedOptions.size, contentType = { null }) { idx ->
                    val opt = selectedOptions[idx]
                    DropdownFilterChip(
                        optionLabel = opt.label,
                        onRemove = { onRemoveDropdownOption(fieldId, opt.id) }
                    )
                }
            } else {
                item {
                    FilterChip(
                        value = value,
                        fieldId = fieldId,
                        dropdowns = fieldOptions[fieldId] ?: emptyList(),
                        onRemove = { onRemoveFilter(fieldId) }
                    )
                }
            }
        }
    }
}

@Composable
private fun ClearAllChip(onClearAll: () -> Unit) {
    // The icon is decorative, so it has no content description and the text label alone is
    // announced.
    AssistChip(
        onClick = onClearAll,
        label = { Text(stringResource(R.string.clear_all)) },
        leadingIcon = {
            Icon(
                Icons.Rounded.Clear,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
        }
    )
}

@Composable
private fun FilterChip(
    value: FilterValue,
    fieldId: String,
    dropdowns: List<Dropdown>,
    onRemove: () -> Unit
) {
    val label = buildFilterChipText(value, fieldId, dropdowns)

    // Tapping the chip body does nothing; only the close icon removes the filter. Because
    // clickable comes before padding, the whole 18dp icon is the touch target, while the glyph is
    // inset by 2dp.
    AssistChip(
        onClick = {},
        label = {
            Text(
                text = label,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        trailingIcon = {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.clear),
                modifier = Modifier
                    .size(18.dp)
                    .clickable { onRemove() }
                    .padding(2.dp)
            )
        }
    )
}

/**
 * This is composable only because it reads string resources. For example, minValue 5 with maxValue
 * 10 gives "5 - 10", while minValue 5 alone gives "≥ 5". A range with neither bound falls back to
 * the generic active text.
 */
@Composable
private fun buildFilterChipText(
    value: FilterValue,
    fieldId: String,
    dropdowns: List<Dropdown>
): String = when (value) {
    is FilterValue.TextFilter -> stringResource(R.string.filter_active)
    is FilterValue.NumberRangeFilter -> when {
        value.minValue != null && value.maxValue != null -> "${value.minValue} - ${value.maxValue}"
        value.minValue != null -> "≥ ${value.minValue}"
        value.maxValue != null -> "≤ ${value.maxValue}"
        else -> stringResource(R.string.filter_active)
    }
    is FilterValue.BooleanFilter -> if (value.value) stringResource(R.string.value_yes) else stringResource(R.string.value_no)
    is FilterValue.DropdownFilter -> {
        val selected = dropdowns.filter { it.id in value.selectedOptionIds }
        // With options Red and Blue both selected, the label is "Red, Blue". When no id matches an
        // option, the generic active text is shown instead.
        when (selected.size) {
            0 -> stringResource(R.string.filter_active)
            1 -> selected.first().label
            else -> selected.joinToString(", ") { it.label }
        }
    }
    is FilterValue.DateRangeFilter -> when {
        // Dates are shown through their toString form; only a one-sided range uses a localized
        // from or until template.
        value.startDate != null && value.endDate != null ->
            "${value.startDate} - ${value.endDate}"
        value.startDate != null -> stringResource(R.string.filter_date_from, value.startDate.toString())
        value.endDate != null -> stringResource(R.string.filter_date_until, value.endDate.toString())
        else -> stringResource(R.string.filter_active)
    }
    is FilterValue.LowStockFilter -> stringResource(R.string.menu_low_stock)
}

/**
 * Einzel-Chip für eine einzelne gewählte Dropdown-Option.
 */
@Composable
private fun DropdownFilterChip(
    optionLabel: String,
    onRemove: () -> Unit
) {
    // This mirrors FilterChip, but the label is the option's own text and removal targets just
    // that option.
    AssistChip(
        onClick = {},
        label = {
            Text(
                text = optionLabel,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        },
        trailingIcon = {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.clear),
                modifier = Modifier
                    .size(18.dp)
                    .clickable { onRemove() }
                    .padding(2.dp)
            )
        }
    )
}

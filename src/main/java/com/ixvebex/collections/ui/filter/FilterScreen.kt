/*
 * Builds the filter editing screen for one collection. It loads the saved filter state for the
 * collection into a FilterViewModel, lists each available field in a card, and picks an input
 * control by the field's type. Each control keeps its own local input state and reports every
 * change upward through onFilterChanged, as a FilterValue or as null for no filter. The screen
 * forwards these to viewModel.updateFilter, keyed by field id. Edits stay in the view model until
 * the check action writes the whole state back to the filter state manager and navigates back;
 * both back paths leave without writing.
 */
package com.ixvebex.collections.ui.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppDatePickerField
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FilterValue
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Main filter screen.
 * Displays all available fields with appropriate filter controls.
 *
 * @param collectionId The collection ID
 * @param collectionName The collection name (not used by the screen)
 * @param initialFilterState Not used; the saved state is read from the filter state manager
 */
@Composable
fun FilterScreen(
    collectionId: String,
    collectionName: String,
    initialFilterState: FilterState
) {
    // The back stack store comes from the composition, and every exit path below goes through it.
    val navStore = LocalNavBackStackStore.current

    // viewModel() reuses an existing FilterViewModel from the current ViewModelStoreOwner. The
    // initializer, and with it DI.provideFilterViewModel, runs only when none exists yet, so the
    // edited state survives recomposition and configuration changes.
    val viewModel: FilterViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                DI.provideFilterViewModel()
            }
        }
    )

    val filterStateManager = DI.provideFilterStateManager()

    // collectAsState turns each view model flow into Compose state, so an emission from any of
    // these four recomposes the screen. isLoading chooses the spinner branch, and availableFields
    // chooses between the empty message and the list.
    val filterState by viewModel.uiState.collectAsState()
    val availableFields by viewModel.availableFields.collectAsState()
    val fieldOptions by viewModel.fieldOptions.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on collectionId, so the saved state is fetched and handed to the view model once when
    // the screen enters composition, and again only if the id changes. The saved state comes from
    // the filter state manager, not from the initialFilterState parameter.
    LaunchedEffect(collectionId) {
        val initialState = filterStateManager.getFilterState(collectionId)
        viewModel.loadFilterData(collectionId, initialState)
    }

    // System back and the top bar back button only navigate. They do not write filterState to the
    // filter state manager, so edits made on this screen are not stored.
    AppBackPressHandler(enabled = true, onBack = { navStore.navigateBack() })

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.filter_panel_title),
                showBackButton = true,
                onBackClick = { navStore.navigateBack() },
                actions = {
                    if (filterState.hasActiveFilters()) {
                        // Shown only while hasActiveFilters is true. Clearing resets the view
                        // model state. The Yes/No and option chips follow that reset because their
                        // local state is keyed on the incoming filter value.
                        TextButton(
                            onClick = { viewModel.clearAllFilters() }
                        ) {
                            Text(stringResource(R.string.clear_all))
                        }
                    }

                    IconButton(
                        onClick = {
                            filterStateManager.updateFilterState(collectionId, filterState)
                            navStore.navigateBack()
                        }
                    ) {
                        // The enclosing button is the only place that stores edits. It saves the
                        // current view model state under collectionId first and then navigates
                        // back, so the saved state is written before this screen leaves.
                        Icon(
                            imageVector = Icons.Rounded.Check,
                            contentDescription = "Apply filters"
                        )
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // There are three exclusive states: the loading spinner, a message when no fields are
            // available, or the field list. Each uses weight(1f), so it fills the height left in
            // the Column under the top bar.
            if (isLoading) {
                LoadingIndicator(
                    modifier = Modifier.weight(1f)
                )
            } else if (availableFields.isEmpty()) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(R.string.filter_no_fields),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            } else {
                // Items are not given keys, so remembered per-card state such as typed numbers is
                // tied to list position rather than to field id.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Except the Yes/No and option chips, each control below seeds its local
                    // state from currentFilter only on first composition. Later changes to
                    // filterState, such as clear all, do not reseed those controls once composed.
                    items(availableFields) { field ->
                        val dropdowns =
                            fieldOptions[field.id] ?: emptyList()
                        // The looked-up value may be null, meaning the field is unfiltered. Each
                        // updateFilter call can produce a new value here on the next
                        // recomposition.
                        val value = filterState.getFilter(field.id)
                        // A field with no entry in fieldOptions gets an empty list. A dropdown
                        // field then shows no chips and no Select All row.
                        FilterFieldCard(
                            field = field,
                            dropdowns = dropdowns,
                            currentFilter = value,
                            onFilterChanged = { newFilterValue ->
                                viewModel.updateFilter(
                                    field.id,
                                    newFilterValue
                                )
                            }
                        )
                    }
                }
            }
        }
    }

}

/**
 * Individual filter control card for a field.
 */
@Composable
internal fun FilterFieldCard(
    field: Field,
    dropdowns: List<Dropdown>,
    currentFilter: FilterValue?,
    onFilterChanged: (FilterValue?) -> Unit
) {
    // The card has a header row with the field label and a check mark, followed by the one control
    // chosen from the field's type.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 1.dp
    ) {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = field.fieldSpecs.label,
                    style = MaterialTheme.typography.titleSmall
                )

                // The check mark follows the filter value passed in from the screen, not the
                // control's local state. It appears once an emitted value reaches the view model
                // and comes back as currentFilter.
                if (currentFilter != null) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }

            // Each branch narrows the stored filter with a safe cast. A stored filter of a
            // different kind for this field reaches the control as null, and the control starts
            // empty. Number, currency, quantity and rating fields share the min/max control.
            when (val fieldType = field.fieldSpecs.fieldType) {
                is FieldTypeDropDown -> {
                    DropdownFilterControl(
                        fieldId = field.id,
                        fieldType = fieldType,
                        dropdowns = dropdowns,
                        currentFilter = currentFilter as? FilterValue.DropdownFilter,
                        onFilterChanged = onFilterChanged
                    )
                }

                is FieldTypeBoolean -> {
                    BooleanFilterControl(
                        fieldId = field.id,
                        fieldType = fieldType,
                        currentFilter = currentFilter as? FilterValue.BooleanFilter,
                        onFilterChanged = onFilterChanged
                    )
                }

                is FieldTypeNumber, is FieldTypeCurrency, is FieldTypeQuantity, is FieldTypeRating -> {
                    NumberRangeFilterControl(
                        fieldId = field.id,
                        fieldType = fieldType,
                        currentFilter = currentFilter as? FilterValue.NumberRangeFilter,
                        onFilterChanged = onFilterChanged
                    )
                }

                is FieldTypeDate -> {
                    DateRangeFilterControl(
                        fieldId = field.id,
                        fieldType = fieldType,
                        currentFilter = currentFilter as? FilterValue.DateRangeFilter,
                        onFilterChanged = onFilterChanged
                    )
                }

                else -> {
                    // Field types with no matching branch get a short text inside their card
                    // instead of an input, so the card still shows its label.
                    Text(
                        text = stringResource(R.string.filter_no_fields),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Boolean field filter control with Yes/No chips.
 * No "All" option - tap selected state to clear, or tap new state to change.
 */
@Composable
private fun BooleanFilterControl(
    fieldId: String,
    fieldType: FieldType,
    currentFilter: FilterValue.BooleanFilter?,
    onFilterChanged: (FilterValue?) -> Unit
) {
    // Local state that doesn't trigger filter updates
    var localValue by remember(currentFilter) { mutableStateOf(currentFilter?.value) }
    
    // localValue is remembered with currentFilter as key, so a new filter object from the parent
    // reseeds the chips; this includes null after clear all. Each chip toggles between its value
    // and null. Example: with localValue false, tapping Yes sets true and emits
    // BooleanFilter(true); tapping Yes again sets null and emits null.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // let returns the Unit from onFilterChanged, which is never null, so the elvis branch runs
        // only when the toggle left localValue null.
        FilterChip(
            selected = localValue == true,
            onClick = {
                // Toggle: if already Yes, clear; otherwise set to Yes
                localValue = if (localValue == true) null else true
                // Emit filter change AFTER toggle
                localValue?.let { value ->
                    onFilterChanged(FilterValue.BooleanFilter(fieldId, fieldType, value))
                } ?: onFilterChanged(null)
            },
            label = { Text(stringResource(R.string.value_yes)) },
            modifier = Modifier.weight(1f),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primary,
                selectedLabelColor = MaterialTheme.colorScheme.onPrimary
            )
        )
        // Works like the Yes chip but with false. Together the two chips give three states: Yes,
        // No, or no filter for this field.
        FilterChip(
            selected = localValue == false,
            onClick = {
                // Toggle: if already No, clear; otherwise set to No
                localValue = if (localValue == false) null else false
                // Emit filter change AFTER toggle
                localValue?.let { value ->
                    onFilterChanged(FilterValue.BooleanFilter(fieldId, fieldType, value))
                } ?: onFilterChanged(null)
            },
            label = { Text(stringResource(R.string.value_no)) },
            modifier = Modifier.weight(1f),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primary,
                selectedLabelColor = MaterialTheme.colorScheme.onPrimary
            )
        )
    }
}

/**
 * Number/Currency/Quantity/Rating range filter control with dual input fields.
 */
@Composable
private fun NumberRangeFilterControl(
    fieldId: String,
    fieldType: FieldType,
    currentFilter: FilterValue.NumberRangeFilter?,
    onFilterChanged: (FilterValue?) -> Unit
) {
    // Local state that doesn't trigger filter updates
    val minState = remember { mutableStateOf(currentFilter?.minValue?.toString() ?: "") }
    // Both texts are remembered without keys, so they are read from currentFilter only the first
    // time this card composes. A stored bound of 5.0 first shows as the text 5.0. Later changes to
    // the parent's value do not reach these fields.
    val maxState = remember { mutableStateOf(currentFilter?.maxValue?.toString() ?: "") }
    
    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            AppOutlinedTextField(
                value = minState.value,
                onValueChange = { newValue ->
                    minState.value = newValue
                    // Emit filter change AFTER value set
                    val min = newValue.toDoubleOrNull()
                    val max = maxState.value.toDoubleOrNull()
                    if (min != null || max != null) {
                        onFilterChanged(
                            FilterValue.NumberRangeFilter(fieldId, fieldType, min, max)
                        )
                    } else {
                        onFilterChanged(null)
                    }
                },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.filter_number_min)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            // Same as the min field with the roles swapped. The other bound is read from minState
            // at the moment of the edit, so each emitted range pairs the latest text of both
            // fields.
            AppOutlinedTextField(
                value = maxState.value,
                onValueChange = { newValue ->
                    maxState.value = newValue
                    // Emit filter change AFTER value set
                    val max = newValue.toDoubleOrNull()
                    val min = minState.value.toDoubleOrNull()
                    if (min != null || max != null) {
                        onFilterChanged(
                            FilterValue.NumberRangeFilter(fieldId, fieldType, min, max)
                        )
                    } else {
                        onFilterChanged(null)
                    }
                },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.filter_number_max)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
    }
}

/**
 * Dropdown field filter control with multi-select chips.
 */
@Composable
private fun DropdownFilterControl(
    fieldId: String,
    fieldType: FieldType,
    dropdowns: List<Dropdown>,
    currentFilter: FilterValue.DropdownFilter?,
    onFilterChanged: (FilterValue?) -> Unit
) {
    // Local state that doesn't trigger filter updates
    val selectedDropdownIds = remember(currentFilter) {
        // Keyed on currentFilter like the Yes/No chips. A new DropdownFilter, or null from the
        // parent, replaces the local set of selected option ids.
        mutableStateOf(currentFilter?.selectedOptionIds ?: emptySet())
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header with Select All / Clear All buttons
        if (dropdowns.isNotEmpty()) {
            // This row appears only when the field has options. Select All then builds a non-empty
            // set of every option id and emits it as one DropdownFilter.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = {
                        // Select all dropdowns
                        selectedDropdownIds.value = dropdowns
                            .map { it.id }.toSet()
                        // Emit filter change
                        if (selectedDropdownIds.value.isNotEmpty()) {
                            onFilterChanged(
                                FilterValue.DropdownFilter(fieldId, fieldType, selectedDropdownIds.value)
                            )
                        } else {
                            onFilterChanged(null)
                        }
                    }
                ) {
                    Text(stringResource(R.string.action_select_all))
                }

                // Clearing empties the local selection and emits null, which removes this field's
                // filter rather than storing an empty set.
                TextButton(
                    onClick = {
                        // Deselect all dropdowns
                        selectedDropdownIds.value = emptySet()
                        onFilterChanged(null)
                    }
                ) {
                    Text(stringResource(R.string.clear_all))
                }
            }
        }

        LazyRow(
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // isSelected is read when the chip composes. Each tap assigns a new set built with
            // minus or plus, and that state write recomposes the row. Example: from {a}, tapping b
            // gives {a, b} and a DropdownFilter with both ids; from {a}, tapping a gives an empty
            // set and emits null.
            items(dropdowns) { option ->
                val isSelected = option.id in selectedDropdownIds.value

                FilterChip(
                    selected = isSelected,
                    onClick = {
                        // Toggle selection state
                        selectedDropdownIds.value = if (isSelected) {
                            selectedDropdownIds.value - option.id
                        } else {
                            selectedDropdownIds.value + option.id
                        }

                        // Emit filter change AFTER toggle
                        if (selectedDropdownIds.value.isNotEmpty()) {
                            onFilterChanged(
                                FilterValue.DropdownFilter(fieldId, fieldType, selectedDropdownIds.value)
                            )
                        } else {
                            onFilterChanged(null)
                        }
                    },
                    label = { Text(option.label) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            }
        }
    }
}

/**
 * Date field filter control with preset buttons and date pickers.
 */
@Composable
private fun DateRangeFilterControl(
    fieldId: String,
    fieldType: FieldType,
    currentFilter: FilterValue.DateRangeFilter?,
    onFilterChanged: (FilterValue?) -> Unit
) {
    // Local state that doesn't trigger filter updates
    val selectedPreset = remember { mutableStateOf<DatePreset?>(null) }
    // selectedPreset always starts null, even when the incoming range came from a preset.
    // startDate and endDate are read from currentFilter only on first composition, because these
    // remembers have no key.
    val startDate = remember { mutableStateOf(currentFilter?.startDate) }
    val endDate = remember { mutableStateOf(currentFilter?.endDate) }
    
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Quick preset buttons
        LazyRow(
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Presets build their range from LocalDate.now() in the system default time zone. They
            // do not write startDate or endDate, so the custom fields keep their own values.
            // Choosing a preset replaces any other preset. Tapping the selected preset emits null
            // even if custom dates are set.
            item {
                FilterChip(
                    selected = selectedPreset.value == DatePreset.TODAY,
                    onClick = {
                        // Toggle today preset
                        selectedPreset.value = if (selectedPreset.value == DatePreset.TODAY) null else DatePreset.TODAY
                        // Emit filter change AFTER preset toggle
                        if (selectedPreset.value == DatePreset.TODAY) {
                            // Today is a single-day range: start and end are the same date.
                            val today = LocalDate.now()
                            onFilterChanged(FilterValue.DateRangeFilter(fieldId, fieldType, today, today))
                        } else {
                            onFilterChanged(null)
                        }
                    },
                    label = { Text(stringResource(R.string.filter_date_today)) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            }

            item {
                FilterChip(
                    selected = selectedPreset.value == DatePreset.THIS_WEEK,
                    onClick = {
                        // Toggle week preset
                        selectedPreset.value = if (selectedPreset.value == DatePreset.THIS_WEEK) null else DatePreset.THIS_WEEK
                        // Emit filter change AFTER preset toggle
                        if (selectedPreset.value == DatePreset.THIS_WEEK) {
                            val today = LocalDate.now()
                            // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so
                            // subtracting value minus 1 days lands on this week's Monday. On a
                            // Thursday (4) it goes back 3 days, on a Monday back 0, and on a
                            // Sunday back 6. The range ends today, not on Sunday.
                            val monday = today.minusDays(today.dayOfWeek.value.toLong() - 1)
                            onFilterChanged(FilterValue.DateRangeFilter(fieldId, fieldType, monday, today))
                        } else {
                            onFilterChanged(null)
                        }
                    },
                    label = { Text(stringResource(R.string.filter_date_this_week)) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            }

            item {
                FilterChip(
                    selected = selectedPreset.value == DatePreset.THIS_MONTH,
                    onClick = {
                        // Toggle month preset
                        selectedPreset.value = if (selectedPreset.value == DatePreset.THIS_MONTH) null else DatePreset.THIS_MONTH
                        // Emit filter change AFTER preset toggle
                        if (selectedPreset.value == DatePreset.THIS_MONTH) {
                            val today = LocalDate.now()
                            // withDayOfMonth(1) gives the first day of the current month. The
                            // range again ends today rather than at the end of the month.
                            val firstDay = today.withDayOfMonth(1)
                            onFilterChanged(FilterValue.DateRangeFilter(fieldId, fieldType, firstDay, today))
                        } else {
                            onFilterChanged(null)
                        }
                    },
                    label = { Text(stringResource(R.string.filter_date_this_month)) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = MaterialTheme.colorScheme.primary,
                        selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                    )
                )
            }
        }

        // Custom date range
        Column {
            Text(
                text = stringResource(R.string.filter_date_custom),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The picker is given the start date as a string of epoch milliseconds at midnight
                // UTC. Its callback value is parsed with ISO_DATE, a year-month-day date with an
                // optional offset, and LocalDate.parse throws on any other form. A null callback
                // value clears the start date. Any manual change drops the preset selection and
                // emits a range from both current dates, which may have one open end. If both
                // dates are null, it emits null.
                AppDatePickerField(
                    modifier = Modifier.weight(1f),
                    value = startDate.value?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
                        ?.toString(),
                    onValueChange = { newValue ->
                        selectedPreset.value = null // Reset preset when manually changing dates
                        startDate.value = newValue?.let {
                            LocalDate.parse(it, DateTimeFormatter.ISO_DATE)
                        }
                        // Emit filter change AFTER date changed
                        if (startDate.value != null || endDate.value != null) {
                            onFilterChanged(
                                FilterValue.DateRangeFilter(fieldId, fieldType, startDate.value, endDate.value)
                            )
                        } else {
                            onFilterChanged(null)
                        }
                    },
                    label = stringResource(R.string.filter_date_start),
                    textStyle = MaterialTheme.typography.bodyMedium
                )

                // Same as the start picker, but for the end date. The emitted range pairs it with
                // whatever startDate currently holds.
                AppDatePickerField(
                    modifier = Modifier.weight(1f),
                    value = endDate.value?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli()
                        ?.toString(),
                    onValueChange = { newValue ->
                        selectedPreset.value = null // Reset preset when manually changing dates
                        endDate.value = newValue?.let {
                            LocalDate.parse(it, DateTimeFormatter.ISO_DATE)
                        }
                        // Emit filter change AFTER date changed
                        if (startDate.value != null || endDate.value != null) {
                            onFilterChanged(
                                FilterValue.DateRangeFilter(fieldId, fieldType, startDate.value, endDate.value)
                            )
                        } else {
                            onFilterChanged(null)
                        }
                    },
                    label = stringResource(R.string.filter_date_end),
                    textStyle = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

// Preview Composable
@Preview
@Composable
private fun FilterFieldCardPreview() {
    // Renders the card preview inside AppTheme, so the preview uses the app's color scheme and
    // typography that the cards read from MaterialTheme.
    AppTheme {
        ComposableSingletonsFilterScreenKt.filterFieldCardPreview()
    }
}

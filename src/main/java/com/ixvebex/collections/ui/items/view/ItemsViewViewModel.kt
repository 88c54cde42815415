/*
 * Backs a screen where the user picks which fields of a collection show in the current items view,
 * and builds preview data for that choice. All state lives in one MutableStateFlow, exposed
 * read-only as uiState, and is changed only by assigning a new value, usually a copy. loadFields
 * fills the fields, the selected ids, the dropdown options, the view type and the stored config.
 * toggleFieldVisibility, saveViewConfig and the preview methods then read those values. A toggle
 * changes the selection in memory and then saves it into the config section of the current view
 * type, and an unknown field type during loading turns the screen into an unsupported-field dialog
 * instead of an error message.
 */
package com.ixvebex.collections.ui.items.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.components.UnsupportedFieldDialogState
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.repositories.ViewConfig
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetVisibleFieldsUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.exceptions.UnknownFieldTypeException
import com.ixvebex.collections.core.exceptions.unknownFieldTypeCause
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ItemsViewViewModel(
    private val getFieldsUseCase: GetFieldsUseCase,
    private val getViewConfigUseCase: GetViewConfigUseCase,
    private val updateViewConfigUseCase: UpdateViewConfigUseCase,
    private val getDropdownUseCase: GetDropdownUseCase,
    private val getVisibleFieldsUseCase: GetVisibleFieldsUseCase
) : ViewModel() {

    /**
     * Writes come from viewModelScope coroutines, and also straight from the caller in
     * toggleFieldVisibility and dismissUnsupportedFieldDialog.
     */
    private val _uiState = MutableStateFlow(ItemsViewState())
    val uiState: StateFlow<ItemsViewState> = _uiState.asStateFlow()

    fun loadFields(collectionId: String) {
        viewModelScope.launch {
            // Clearing error here removes a message left by an earlier failed load or save as soon
            // as a reload starts. Every other value keeps its old content until the load ends.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                // Fields and config are fetched one after the other. A config error does not stop
                // the load, but a fields error ends it with an error message or the dialog.
                val fieldsResult = getFieldsUseCase(collectionId)
                // If either call throws instead of returning an error, the results are skipped and
                // the outer catch handles the exception.
                val configResult = getViewConfigUseCase(collectionId)


                when (fieldsResult) {
                    is Result.Success -> {
                        // A config error is never shown to the user. The default ViewConfig() is
                        // used instead, so a later save writes that default back with only the
                        // current view's visible fields changed.
                        val config = when (configResult) {
                            is Result.Success -> configResult.data
                            is Result.Error -> ViewConfig()
                        }

                        // valueOf throws for any string that is not the exact name of an
                        // ItemsViewType constant, for example a lowercase "list", and that case
                        // falls back to LIST.
                        val currentViewType = try {
                            ItemsViewType.valueOf(config.currentMode)
                        } catch (_: Exception) {
                            ItemsViewType.LIST
                        }

                        // The visible fields are requested for the parsed view type, so a bad mode
                        // reads the LIST selection. On error the set is empty, which leaves every
                        // field unselected and both previews empty.
                        val visibleFieldsResult = getVisibleFieldsUseCase(collectionId, currentViewType)
                        val visibleFieldIds: Set<String> = when (visibleFieldsResult) {
                            is Result.Success -> {
                                // toSet keeps the stored order, and toggles and saveViewConfig
                                // keep that order too.
                                visibleFieldsResult.data.toSet()
                            }

                            is Result.Error -> emptySet()
                        }

                        // Load dropdown options for all dropdown fields
                        val fieldOptions = mutableMapOf<String, List<Dropdown>>()
                        // Options are fetched one call per dropdown field, in turn, before
                        // anything is published. A failed call stores an empty list, so
                        // createMockFieldValue falls back to its sample label for that field.
                        fieldsResult.data.filter {
                            it.fieldSpecs.fieldType.identifier() == "DROPDOWN_ATTR"
                        }.forEach { field ->
                            when (val result = getDropdownUseCase(field.id)) {
                                is Result.Success -> fieldOptions[field.id] = result.data
                                is Result.Error -> fieldOptions[field.id] = emptyList()
                            }
                        }

                        // All loaded data is published in one assignment, so observers never see
                        // fields without their selection or options.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            fields = fieldsResult.data,
                            selectedFieldIds = visibleFieldIds,
                            fieldOptions = fieldOptions,
                            currentViewType = currentViewType,
                            viewConfig = config
                        )
                    }

                    is Result.Error -> {
                        // When unknownFieldTypeCause finds an UnknownFieldTypeException, the
                        // dialog replaces the whole state and no error text is set. return@launch
                        // ends only this coroutine.
                        if (handleUnsupportedFieldException(fieldsResult.exception)) {
                            return@launch
                        }
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = fieldsResult.exception.message
                        )
                    }
                }
            } catch (e: Exception) {
                // Handle unsupported field type exception
                if (handleUnsupportedFieldException(e)) {
                    return@launch
                }
                // Anything thrown inside the try block ends the load here, with the exception's
                // message as the error text. That message may be null.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * Only the dialog is reset. Fields and selection were already cleared when the dialog was
     * shown, so the screen stays empty until loadFields runs again.
     */
    fun dismissUnsupportedFieldDialog() {
        _uiState.value = _uiState.value.copy(
            unsupportedFieldDialogState = UnsupportedFieldDialogState()
        )
    }

    private fun handleUnsupportedFieldException(throwable: Throwable): Boolean {
        // A null cause means some other failure, and the caller then shows it as a normal error.
        val exception = throwable.unknownFieldTypeCause ?: return false
        showUnsupportedFieldDialog(exception)
        return true
    }

    private fun showUnsupportedFieldDialog(exception: UnknownFieldTypeException) {
        exception.printStackTrace()

        // This builds a fresh ItemsViewState instead of a copy. Fields, selection, options, view
        // type, view config and isLoading all return to their defaults, and only the dialog is
        // made visible.
        _uiState.value = ItemsViewState(
            unsupportedFieldDialogState = UnsupportedFieldDialogState(
                isVisible = true,
            )
        )
    }

    fun toggleFieldVisibility(fieldId: String, collectionId: String) {
        // The method works on a copy, so the set held by the old state is never mutated. Example:
        // with {a, b} selected, toggling b gives {a}, and toggling c next gives {a, c}, with c
        // added at the end.
        val currentSelected = _uiState.value.selectedFieldIds.toMutableSet()

        if (currentSelected.contains(fieldId)) {
            // Deselect field
            currentSelected.remove(fieldId)
        } else {
            // Select field
            currentSelected.add(fieldId)
        }

        // The state is updated before saveViewConfig is called, so the snapshot taken there
        // already holds the new selection.
        _uiState.value = _uiState.value.copy(
            selectedFieldIds = currentSelected
        )

        // Save changes to preferences
        saveViewConfig(collectionId)
    }

    /**
     * Writes the selection into the config section that matches the current view type, saves it,
     * then stores the new config locally. The state is read when the coroutine runs, not when this
     * method is called.
     */
    fun saveViewConfig(collectionId: String) {
        viewModelScope.launch {
            try {
                val currentState = _uiState.value
                // The list follows the set's iteration order, so visible fields are stored in the
                // order they were loaded or toggled on.
                val selectedIds = currentState.selectedFieldIds.toList()

                val updatedConfig = when (currentState.currentViewType) {
                    ItemsViewType.LIST -> {
                        currentState.viewConfig.copy(
                            listConfig = currentState.viewConfig.listConfig.copy(
                                visibleFields = selectedIds
                            )
                        )
                    }

                    ItemsViewType.GRID -> {
                        currentState.viewConfig.copy(
                            gridConfig = currentState.viewConfig.gridConfig.copy(
                                visibleFields = selectedIds
                            )
                        )
                    }

                    // THUMBNAIL writes into gridConfig, as GRID does, so both view types share one
                    // list of visible fields.
                    ItemsViewType.THUMBNAIL -> {
                        currentState.viewConfig.copy(
                            gridConfig = currentState.viewConfig.gridConfig.copy(
                                visibleFields = selectedIds
                            )
                        )
                    }

                    ItemsViewType.TABLE -> {
                        currentState.viewConfig.copy(
                            tableConfig = currentState.viewConfig.tableConfig.copy(
                                visibleFields = selectedIds
                            )
                        )
                    }
                }

                // This call suspends during the save. The local update after it copies the
                // snapshot taken at the top of the coroutine, so any other state change made
                // during the save is overwritten by that snapshot plus the new config.
                updateViewConfigUseCase(collectionId, updatedConfig)

                // Update local state
                _uiState.value = currentState.copy(viewConfig = updatedConfig)

            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the message is shown, but the toggled selection stays in memory
                // because the earlier state change is not undone.
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    /**
     * Get preview field values with realistic mock data for real fields
     */
    fun getPreviewFieldValues(): List<FieldValue> {
        // Values follow the order of the loaded fields list, not the selection order. Before any
        // load, or with nothing selected, the result is empty.
        val currentState = _uiState.value
        return currentState.fields
            .filter { currentState.selectedFieldIds.contains(it.id) }
            .map { field -> createMockFieldValue(field) }
    }

    /**
     * Get a preview item with mock data for real fields
     */
    fun getPreviewItem(): Item {
        val currentState = _uiState.value
        val selectedFields = currentState.fields.filter {
            currentState.selectedFieldIds.contains(it.id)
        }

        // Fill only the system values whose fields are selected
        val selectedSystemKeys = selectedFields.mapNotNull { it.fieldSpecs.systemKey }.toSet()

        // Only system fields count here. A selected custom field has no systemKey, so mapNotNull
        // drops it and it fills nothing. Example: with the Name and SellPrice fields selected,
        // name becomes "Preview Item" and sellPrice 29.99, and every other optional value stays
        // null. When Name is not selected, name is an empty string rather than null.
        return Item(
            id = "preview",
            collectionId = "",
            name = if (selectedSystemKeys.contains(SystemKey.Name.value)) "Preview Item" else "",
            description = if (selectedSystemKeys.contains(SystemKey.Description.value)) "Sample description" else null,
            barcode = if (selectedSystemKeys.contains(SystemKey.Barcode.value)) "1234567890" else null,
            quantity = if (selectedSystemKeys.contains(SystemKey.Quantity.value)) 12.5 else null,
            unit = if (selectedSystemKeys.contains(SystemKey.Unit.value)) "pcs" else null,
            sellPrice = if (selectedSystemKeys.contains(SystemKey.SellPrice.value)) 29.99 else null,
            purchasePrice = if (selectedSystemKeys.contains(SystemKey.PurchasePrice.value)) 19.99 else null,
            minQuantity = if (selectedSystemKeys.contains(SystemKey.MinQuantity.value)) 5.0 else null,
            imagePath = null,
            createdAt = "",
            updatedAt = ""
        )
    }

    /**
     * Create a mock FieldValue with realistic data based on field type
     */
    private fun createMockFieldValue(field: Field): FieldValue {
        // Map system fields to their mock values
        val systemFieldMockValues = mapOf(
            SystemKey.Name.value to "Preview Item",
            SystemKey.Description.value to "Sample description",
            SystemKey.Barcode.value to "1234567890",
            SystemKey.Quantity.value to "12.50",
            SystemKey.Unit.value to "pcs",
            SystemKey.SellPrice.value to "29.99",
            SystemKey.PurchasePrice.value to "19.99",
            SystemKey.MinQuantity.value to "5.0",
        )

        // The map is keyed by system key string. A field with a null systemKey finds no entry and
        // gets null, which sends each branch to its own default.
        val mockValue = systemFieldMockValues[field.fieldSpecs.systemKey]

        // Create custom field mock values based on type
        return when (field.fieldSpecs.fieldType.identifier()) {
            "QUANTITY_ATTR" -> {
                // Numeric branches parse the system mock text. A Quantity system field gets 12.5
                // from "12.50" and a custom quantity field gets 50.0. Text that cannot be parsed,
                // such as "Preview Item" on a Name field of this type, also falls back to 50.0.
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = null,
                    valueNumber = mockValue?.toDoubleOrNull() ?: 50.0,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "HYPERLINK_ATTR" -> {
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = mockValue ?: "https://example.com",
                    valueNumber = null,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "DATE_ATTR" -> {
                // The date, rating, boolean and colour branches ignore mockValue and always return
                // their fixed sample, even for a system field.
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = null,
                    valueNumber = null,
                    valueDate = "1710518400000", // March 15, 2024
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "RATING_ATTR" -> {
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = null,
                    valueNumber = 4.0,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "NUMBER_ATTR" -> {
                // This branch uses the same parsing rule as the quantity branch, with 123.45 when
                // there is no system mock or it cannot be parsed.
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = null,
                    valueNumber = mockValue?.toDoubleOrNull() ?: 123.45,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "CURRENCY_ATTR" -> {
                // A SellPrice system field of this type gets 29.99 from "29.99", and a
                // PurchasePrice field gets 19.99. Custom currency fields get 99.99.
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = null,
                    valueNumber = mockValue?.toDoubleOrNull() ?: 99.99,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "DROPDOWN_ATTR" -> {
                // Reads the options stored by loadFields. Before a load, or after a failed fetch
                // that stored an empty list, firstOption is null, so the label becomes "Sample
                // Option" and the colour is null.
                val dropdownOptions = _uiState.value.fieldOptions[field.id]
                val firstOption = dropdownOptions?.firstOrNull()

                // The first option's label goes into both valueText and optionLabel, so either one
                // can be read for display.
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = firstOption?.label ?: "Sample Option",
                    valueNumber = null,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    optionLabel = firstOption?.label ?: "Sample Option",
                    optionColor = firstOption?.color,
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "BOOLEAN_ATTR" -> {
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = null,
                    valueNumber = null,
                    valueDate = null,
                    valueBool = true,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "TEXT_ATTR" -> {
                // Text values are used directly, without parsing. A Name system field of this type
                // shows "Preview Item", while a custom one shows "Sample Text".
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = mockValue ?: "Sample Text",
                    valueNumber = null,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "COLOR_ATTR" -> {
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = "#2196F3", // Material Blue
                    valueNumber = null,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            "BARCODE_ATTR" -> {
                // A Barcode system field of this type gets "1234567890" from the map. Any other
                // barcode field, custom or system, gets "9876543210" unless its system key has a
                // mock entry.
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = mockValue ?: "9876543210",
                    valueNumber = null,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }

            else -> {
                // Default mock for unknown types
                FieldValue(
                    id = "mock_${field.id}",
                    fieldId = field.id,
                    fieldLabel = field.fieldSpecs.label,
                    fieldType = field.fieldSpecs.fieldType,
                    valueText = mockValue ?: "Sample Value",
                    valueNumber = null,
                    valueDate = null,
                    valueBool = null,
                    createdAt = "",
                    systemKey = field.fieldSpecs.systemKey,
                    attributes = field.fieldSpecs.fieldAttributes
                )
            }
        }
    }
}

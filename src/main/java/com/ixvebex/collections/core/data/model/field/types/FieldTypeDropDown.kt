/*
 * Defines the drop-down field type. It normalises raw input into a list of option ids wrapped in
 * TypedFieldValue.DropDown, rebuilds that value from a stored FieldValue, and chooses display
 * text. Its Attr records whether multiple selections are allowed and is serialized under the same
 * identifier the type reports.
 */
package com.ixvebex.collections.core.data.model.field.types

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data object FieldTypeDropDown :
    FieldType(R.string.field_type_dropdown, Attr(allowsMultiple = false)) {

    override fun identifier() = IDENTIFIER

    override val isNumberField: Boolean = false

    override val isSortable: Boolean = true

    override val supportsFieldValues: Boolean = true

    /**
     * A list keeps only its String elements, so listOf("a", 3, null) becomes ["a"]. A single
     * String becomes a one-item list, and anything else becomes an empty selection.
     */
    override fun fromRawValue(rawValue: Any?): TypedFieldValue = when (rawValue) {
        is List<*> -> TypedFieldValue.DropDown(rawValue.filterIsInstance<String>())

        is String -> TypedFieldValue.DropDown(listOf(rawValue))

        else -> TypedFieldValue.DropDown()
    }

    /**
     * A stored value carries at most one optionId, and a null optionId gives an empty list.
     */
    override fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue =
        TypedFieldValue.DropDown(listOfNotNull(fieldValue.optionId))

    override fun default(attributes: FieldAttributes): TypedFieldValue = TypedFieldValue.DropDown()

    /**
     * Falls back to valueText when the option label is null or blank. Returns null when both are
     * null or blank.
     */
    override fun getDisplayValue(fieldValue: FieldValue): String? =
        fieldValue.optionLabel?.takeIf { it.isNotBlank() } ?: fieldValue.valueText?.takeIf { it.isNotBlank() }

    @Serializable
    @SerialName(IDENTIFIER)
    data class Attr(val allowsMultiple: Boolean = false) : FieldAttributes

    const val IDENTIFIER = "DROPDOWN_ATTR"
}

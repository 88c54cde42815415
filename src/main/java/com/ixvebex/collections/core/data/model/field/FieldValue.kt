/*
 * Carries one stored field value with its field's label and type, spread over nullable text,
 * number, date and boolean columns, plus optional option details.
 */
package com.ixvebex.collections.core.data.model.field

import androidx.compose.runtime.Composable
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType

data class FieldValue(
    val id: String,
    val fieldId: String,
    val fieldLabel: String,
    val fieldType: FieldType,
    val valueText: String?,
    val valueNumber: Double?,
    val valueDate: String?,
    val valueBool: Boolean?,
    val createdAt: String,
    val optionId: String? = null,
    val optionLabel: String? = null,
    val optionColor: String? = null,
    val systemKey: String? = null,
    val attributes: FieldAttributes = fieldType.defaultAttr,
) {
    /**
     * Display formatting is handed to fieldType; being Composable, this can only be called during
     * composition.
     */
    @Composable
    fun getDisplayValue() = fieldType.getDisplayValue(this)

    fun toTypedFieldValue() = fieldType.fromFieldValue(this)
}

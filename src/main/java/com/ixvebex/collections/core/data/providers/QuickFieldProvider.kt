/*
 * Builds the list of field specs offered for quick adding: the built-in system specs not yet in
 * use, followed by a fixed set of common specs. getQuickFields takes the fields already defined
 * and uses two filters: system specs are removed by matching systemKey, and common specs are
 * removed by matching label, ignoring case. System specs always come first in the result. Labels
 * come from getString each time the common list is built.
 */
package com.ixvebex.collections.core.data.providers

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.types.FieldTypeColor
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeHyperlink
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import com.ixvebex.collections.core.utils.getString

class QuickFieldProvider() {

    fun getQuickFields(existingFields: List<Field> = emptyList()): List<FieldSpecs> {
        // Lowercasing makes the match case-insensitive. For example, an existing field labelled
        // "brand" hides the common spec labelled "Brand".
        val existingFieldNames = existingFields.map { it.fieldSpecs.label.lowercase() }.toSet()
        // mapNotNull skips fields whose systemKey is null, so user-made fields never hide a system
        // spec.
        val existingSystemKeys = existingFields.mapNotNull { it.fieldSpecs.systemKey }.toSet()
        val allQuickFields = getAllFieldSpecs()
        // System specs are filtered only by key and common specs only by label. An existing
        // keyless field named like a system spec therefore leaves that system spec in the result.
        // With the default empty input, all nine system specs are returned, followed by all twelve
        // common specs.
        return getSystemFieldSpecs(existingSystemKeys) + allQuickFields.filter { it.label.lowercase() !in existingFieldNames }
    }

    private fun getSystemFieldSpecs(
        existingSystemKeys: Set<String>,
    ): List<FieldSpecs> {
        // filterNot keeps the source order, so the remaining system specs stay in orderIndex
        // order.
        return SystemFieldSpecs.allSystemFields.filterNot { existingSystemKeys.contains(it.systemKey) }
    }

    private fun getAllFieldSpecs(): List<FieldSpecs> {
        // A new list is created on every call, and its order is the order in which the common
        // specs are offered. The type-specific Attr is passed positionally as the third argument.
        // For example, Weight is a number with precision 2, and Notes is multiline text.
        return listOf(
            FieldSpecs(
                label = getString(R.string.field_quick_condition),
                fieldType = FieldTypeDropDown,
                FieldTypeDropDown.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_tags),
                fieldType = FieldTypeDropDown,
                FieldTypeDropDown.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_purchase_date),
                fieldType = FieldTypeDate,
                FieldTypeDate.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_notes),
                fieldType = FieldTypeText,
                FieldTypeText.Attr(multiline = true)
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_expiration_date),
                fieldType = FieldTypeDate,
                FieldTypeDate.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.field_quick_sku),
                fieldType = FieldTypeText,
                FieldTypeText.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.weight),
                fieldType = FieldTypeNumber,
                FieldTypeNumber.Attr(precision = 2)
            ),
            FieldSpecs(
                label = getString(R.string.brand),
                fieldType = FieldTypeText,
                FieldTypeText.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.model),
                fieldType = FieldTypeText,
                FieldTypeText.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.color),
                fieldType = FieldTypeColor,
                FieldTypeColor.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.field_type_rating),
                fieldType = FieldTypeRating,
                FieldTypeRating.Attr()
            ),
            FieldSpecs(
                label = getString(R.string.field_type_hyperlink),
                fieldType = FieldTypeHyperlink,
                FieldTypeHyperlink.Attr()
            ),
        )
    }
}

package com.ixvebex.collections.core.data.model

import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText
import java.time.LocalDate

/**
 * Sealed class representing the value of a filter for a specific field.
 * Each filter type carries its value and metadata appropriate to that filter type.
 */
sealed class FilterValue {
    /**
     * Every subtype must supply this. LowStockFilter defaults it to LOW_STOCK_FILTER_ID rather
     * than an actual field's id.
     */
    abstract val fieldId: String
    /**
     * Carried with the value so the filter holds its own type. LowStockFilter defaults it to
     * FieldTypeText.
     */
    abstract val fieldType: FieldType

    /**
     * Text filter
     * @param value The text to search for
     * @param matchType Type of matching
     */
    data class TextFilter(
        override val fieldId: String,
        override val fieldType: FieldType,
        val value: String,
        val matchType: TextMatchType = TextMatchType.CONTAINS
    ) : FilterValue()

    /**
     * Number range filter
     * @param minValue Minimum value, null for no minimum
     * @param maxValue Maximum value, null for no maximum
     */
    data class NumberRangeFilter(
        override val fieldId: String,
        override val fieldType: FieldType,
        val minValue: Double? = null,
        val maxValue: Double? = null
    ) : FilterValue()

    /**
     * Boolean filter
     * @param value The boolean value to match
     */
    data class BooleanFilter(
        override val fieldId: String,
        override val fieldType: FieldType,
        val value: Boolean
    ) : FilterValue()

    /**
     * Dropdown filter
     * @param selectedOptionIds Set of selected option IDs
     */
    data class DropdownFilter(
        override val fieldId: String,
        override val fieldType: FieldType,
        val selectedOptionIds: Set<String>
    ) : FilterValue()

    /**
     * Date range filter
     * @param startDate Start of range, null for no start limit
     * @param endDate End of range, null for no end limit
     */
    data class DateRangeFilter(
        override val fieldId: String,
        override val fieldType: FieldType,
        val startDate: LocalDate? = null,
        val endDate: LocalDate? = null
    ) : FilterValue()

    /**
     * Low stock filter - special filter with a fixed default field id
     */
    data class LowStockFilter(
        override val fieldId: String = LOW_STOCK_FILTER_ID,
        override val fieldType: FieldType = FieldTypeText
    ) : FilterValue()

    companion object {
        /**
         * Default fieldId of LowStockFilter, so it stands in the same fieldId slot as real field
         * filters. Because these are data classes, two LowStockFilter instances built with
         * defaults compare equal.
         */
        const val LOW_STOCK_FILTER_ID = "low_stock_filter"
    }
}

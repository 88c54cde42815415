/*
 * Models one field value for each field type as a sealed hierarchy, so callers can cover every
 * case in an exhaustive when. Each case wraps a nullable value and writes it to one column of
 * FieldValueColumns. Text-like values go to valueText, the four numeric kinds to valueNumber,
 * dates to valueDate, booleans to valueBool and dropdowns to optionId. rawValue gives the
 * unwrapped value to generic code, and isNullValue tells whether anything would be stored.
 */
package com.ixvebex.collections.core.data.model.field

import java.math.BigDecimal

/**
 * An item's value for one field, typed by the field's type. Each [com.ixvebex.collections.core.data.model.field.types.FieldType]
 * builds its own case; [toDatabaseColumns] gives the collection_field_values columns it is stored in.
 */
sealed class TypedFieldValue {
    /** The plain value (text, number, date string, boolean, or the dropdown's option ids). */
    abstract val rawValue: Any?

    /** True when there is nothing to store. */
    open val isNullValue: Boolean get() = rawValue == null

    /**
     * Each case sets only its own named column, and every other column keeps its constructor
     * default.
     */
    abstract fun toDatabaseColumns(): FieldValueColumns

    data class Text(val value: String?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueText = value)
    }

    data class Number(val value: BigDecimal?) : TypedFieldValue() {
        override val rawValue get() = value
        /**
         * The BigDecimal is stored as a Double, so a value with more significant digits than a
         * double can hold comes back rounded. Quantity, Currency and Rating are stored the same
         * way.
         */
        override fun toDatabaseColumns() = FieldValueColumns(valueNumber = value?.toDouble())
    }

    data class Quantity(val value: BigDecimal?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueNumber = value?.toDouble())
    }

    data class Currency(val value: BigDecimal?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueNumber = value?.toDouble())
    }

    data class Rating(val value: BigDecimal?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueNumber = value?.toDouble())
    }

    data class Barcode(val value: String?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueText = value)
    }

    /** [value] is the date as stored (epoch milliseconds as text). */
    data class Date(val value: String?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueDate = value)
    }

    data class Bool(val value: Boolean?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueBool = value)
    }

    /** [value] is a "#RRGGBB" string. */
    data class Color(val value: String?) : TypedFieldValue() {
        override val rawValue get() = value
        override fun toDatabaseColumns() = FieldValueColumns(valueText = value)
    }

    /**
     * Chosen options by id, with their labels where known. An import holds labels only until they
     * are resolved to options, so then [rawValue] is the labels.
     */
    data class DropDown(
        val optionIds: List<String> = emptyList(),
        val optionLabels: List<String> = emptyList(),
    ) : TypedFieldValue() {
        val optionId: String? get() = optionIds.firstOrNull()
        val label: String? get() = optionLabels.firstOrNull()
        /**
         * Ids take precedence over labels. With ids [a] and labels [Red], rawValue is [a]. With no
         * ids and labels [Red], it is [Red]. With both lists empty it is an empty list rather than
         * null, which is why isNullValue is overridden below.
         */
        override val rawValue get() = optionIds.ifEmpty { optionLabels }
        override val isNullValue get() = optionIds.isEmpty() && optionLabels.isEmpty()
        /**
         * Only the first id is written. A value that holds only labels writes a null optionId.
         */
        override fun toDatabaseColumns() = FieldValueColumns(optionId = optionId)
    }
}

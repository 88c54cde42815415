package com.ixvebex.collections.core.database.queries.fieldvalues

import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * Query to check if a custom field value exists for a different item in the same collection.
 * Used for unique validation of CUSTOM fields.
 *
 * @property collectionId The collection ID to scope uniqueness within
 * @property fieldId The custom field ID to check
 * @property excludeItemId Item ID to exclude from the check, or null to check all items
 */
data class CheckUniqueCustomFieldSqlQuery(
    val collectionId: String,
    val fieldId: String,
    val excludeItemId: String? = null
): SqlQuery() {

    override val sql: String

    override val parameters: List<Any>

    init {
        val sqlBuilder = StringBuilder(
            "SELECT value_text, value_number FROM collection_field_values " +
            "WHERE collection_id = ? AND field_id = ? "
        )
        
        // The exclusion clause and its parameter are added under the same null check, so
        // placeholders and parameters always stay in step.
        if (excludeItemId != null) {
            sqlBuilder.append("AND collection_item_id != ? ")
        }

        // Every row for the field is returned with both value columns. The value comparison is
        // left to the caller.
        sql = sqlBuilder.toString()

        // Parameters must follow the order of the placeholders: collection, field, then the
        // optional excluded item.
        parameters = buildList {
            add(collectionId)
            add(fieldId)
            if (excludeItemId != null) {
                add(excludeItemId)
            }
        }
    }
}

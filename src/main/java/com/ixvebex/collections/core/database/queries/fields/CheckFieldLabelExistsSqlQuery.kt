/*
 * Counts the fields of one collection whose label matches the given label case-insensitively,
 * optionally leaving out one field by id.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CheckFieldLabelExistsSqlQuery(
    val collectionId: String,
    val label: String,
    val excludeFieldId: String? = null
) : SqlQuery() {
    override val sql = buildString {
        append("SELECT COUNT(*) as count FROM collection_fields ")
        append("WHERE collection_id = ? AND LOWER(label) = LOWER(?)")
        if (excludeFieldId != null) {
            append(" AND id != ?")
        }
    }

    /**
     * listOfNotNull drops a null excludeFieldId, so the list keeps two values to match the two
     * placeholders when the extra id clause is not appended.
     */
    override val parameters: List<Any?> = listOfNotNull(
        collectionId,
        label,
        excludeFieldId
    )
}

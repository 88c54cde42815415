/*
 * Selects a single dropdown item by id, naming the same nine columns the insert query writes.
 */
package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetDropdownByIdSqlQuery(val id: String) : SqlQuery() {
    override val sql: String =
        """
            SELECT id,
                   field_id,
                   label,
                   label_norm,
                   color,
                   sort_index,
                   created_at,
                   collection_id,
                   is_default
            FROM dropdown_items
            WHERE id = ?
        """.trimIndent()

    /**
     * The one value fills the id placeholder in the WHERE clause.
     */
    override val parameters: List<Any?> = listOf(id)
}

/*
 * Lists all columns of every dropdown item of one field, in ascending sort_index order; equal
 * indexes have no set order.
 */
package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetDropdownsSqlQuery(
    val fieldId: String,
) : SqlQuery() {
    override val sql: String = "SELECT * FROM dropdown_items WHERE field_id = ? ORDER BY sort_index ASC"
    override val parameters: List<Any?> = listOf(fieldId)
}

/*
 * Deletes one dropdown item row by id; an unknown id simply matches no rows.
 */
package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteDropdownItemSqlQuery(val id: String) : SqlQuery() {
    override val sql: String = "DELETE FROM dropdown_items WHERE id = ?"
    override val parameters: List<Any?> = listOf(id)
}

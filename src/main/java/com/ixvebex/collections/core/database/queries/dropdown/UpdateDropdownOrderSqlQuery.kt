/*
 * Writes a new sort_index for one dropdown item.
 */
package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateDropdownOrderSqlQuery(
    val dropdownItemId: String,
    val sortIndex: Int,
) : SqlQuery() {

    override val sql: String = "UPDATE dropdown_items SET sort_index = ? WHERE id = ?"

    /**
     * Values are swapped from constructor order because the SET placeholder comes before the WHERE
     * one.
     */
    override val parameters: List<Any?> =
        listOf(sortIndex, dropdownItemId)
}

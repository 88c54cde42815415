/*
 * Rewrites the editable columns of one dropdown item, leaving field, collection and creation time
 * unchanged.
 */
package com.ixvebex.collections.core.database.queries.dropdown

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateDropdownSqlQuery(
    val id: String,
    val label: String,
    val color: String?,
    val sortIndex: Int,
    val isDefault: Boolean,
) : SqlQuery() {

    override val sql: String =
        "UPDATE dropdown_items SET label = ?, label_norm = ?, color = ?, sort_index = ?, is_default = ? WHERE id = ?"

    /**
     * label_norm is recomputed from label to keep both in step; id goes last for WHERE.
     */
    override val parameters: List<Any?> =
        listOf(label, label.lowercase(), color, sortIndex, isDefault, id)
}

/*
 * Overwrites a field's label, type, config and required flag, matched by id, leaving collection_id
 * and order_index untouched.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateFieldSqlQuery(
    val label: String,
    val type: String,
    val config: String,
    val required: Boolean,
    val fieldId: String
) : SqlQuery() {
    override val sql = "UPDATE collection_fields SET label = ?, type = ?, config = ?, required = ? WHERE id = ?"
    
    /**
     * Binding is positional, so this order must keep matching the SET columns followed by the id.
     */
    override val parameters: List<Any?> = listOf(label, type, config, required, fieldId)
}

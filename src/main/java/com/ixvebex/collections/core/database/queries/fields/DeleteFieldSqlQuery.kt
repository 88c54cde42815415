/*
 * Deletes the single collection_fields row whose id equals fieldId, bound to the one placeholder.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class DeleteFieldSqlQuery(
    val fieldId: String
) : SqlQuery() {
    override val sql = "DELETE FROM collection_fields WHERE id = ?"
    
    override val parameters: List<Any?> = listOf(fieldId)
}

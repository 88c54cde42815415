/*
 * Selects every column of the collection_fields row whose id matches fieldId, giving at most one
 * row.
 */
package com.ixvebex.collections.core.database.queries.fields

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetFieldByIdSqlQuery(
    val fieldId: String
) : SqlQuery() {
    override val sql = "SELECT * FROM collection_fields WHERE id = ?"
    
    override val parameters: List<Any?> = listOf(fieldId)
}

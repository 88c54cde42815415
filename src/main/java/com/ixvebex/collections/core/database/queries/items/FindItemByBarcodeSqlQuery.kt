/*
 * Finds a collection's items by exact barcode, skipping rows whose deleted_at is set. The two
 * parameters bind in placeholder order.
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.database.queries.SqlQuery

data class FindItemByBarcodeSqlQuery(
    val collectionId: String,
    val barcode: String
) : SqlQuery() {
    override val sql = "SELECT * FROM collection_items WHERE collection_id = ? AND barcode = ? AND deleted_at IS NULL"

    override val parameters: List<Any?> = listOf(collectionId, barcode)
}

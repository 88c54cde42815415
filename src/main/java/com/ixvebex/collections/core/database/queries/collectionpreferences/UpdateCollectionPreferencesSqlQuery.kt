/*
 * Describes an update of the sort and view settings on rows matching one user and collection.
 */
package com.ixvebex.collections.core.database.queries.collectionpreferences

import com.ixvebex.collections.core.database.queries.SqlQuery

data class UpdateCollectionPreferencesSqlQuery(
    val userId: String,
    val collectionId: String,
    val sortConfig: String,
    val viewConfig: String
) : SqlQuery() {
    override val sql =
        "UPDATE collection_preferences SET sort_config = ?, view_config = ? WHERE user_id = ? AND collection_id = ?"

    /**
     * The order follows the placeholders: SET values first, then WHERE keys, so swapping them
     * would bind values to the wrong columns.
     */
    override val parameters = listOf(sortConfig, viewConfig, userId, collectionId)
}

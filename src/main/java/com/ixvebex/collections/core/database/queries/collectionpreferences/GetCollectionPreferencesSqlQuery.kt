/*
 * Describes a lookup of preference rows for one user and collection pair.
 */
package com.ixvebex.collections.core.database.queries.collectionpreferences

import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetCollectionPreferencesSqlQuery(
    val userId: String,
    val collectionId: String
) : SqlQuery() {
    override val sql =
        "SELECT id, user_id, collection_id, sort_config, view_config FROM collection_preferences WHERE user_id = ? AND collection_id = ?"

    /**
     * userId binds the first placeholder and collectionId the second, matching the order of the
     * WHERE clause.
     */
    override val parameters = listOf(userId, collectionId)
}

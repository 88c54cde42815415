/*
 * Builds a parameterized insert of one collection_preferences row from the data class fields.
 */
package com.ixvebex.collections.core.database.queries.collectionpreferences

import com.ixvebex.collections.core.database.queries.SqlQuery

data class CreateCollectionPreferencesSqlQuery(
    val id: String,
    val userId: String,
    val collectionId: String,
    val sortConfig: String,
    val viewConfig: String
) : SqlQuery() {
    override val sql = "INSERT INTO collection_preferences (id, user_id, collection_id, sort_config, view_config) VALUES (?, ?, ?, ?, ?)"

    /**
     * The order must match the column list in sql, since the five values fill the five
     * placeholders in turn.
     */
    override val parameters = listOf(id, userId, collectionId, sortConfig, viewConfig)
}

/*
 * Reads the current user's collection rows into Collection models and builds the SQL query objects
 * that create, update and delete collections. The create, update and delete builders only return
 * their query objects and do not run them. The read methods run their SQL through the BrileFen
 * database held by BaseRepository. Each read maps the same column names onto Collection.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.collections.CreateCollectionSqlQuery
import com.ixvebex.collections.core.database.queries.collections.DeleteCollectionSqlQuery
import com.ixvebex.collections.core.database.queries.collections.GetCollectionsSqlQuery
import com.ixvebex.collections.core.database.queries.collections.GetOwnedCollectionsSqlQuery
import com.ixvebex.collections.core.database.queries.collections.UpdateCollectionSqlQuery
import com.ixvebex.collections.core.utils.sanitise

import java.time.Instant

/**
 * Builds SQL query objects scoped to the user the auth manager reports at call time. Read methods
 * run them against the BrileFen database passed to BaseRepository.
 */
class CollectionsRepository(
    private val authManager: IAuthManager,
    brileFenDb: BrileFenDatabase = BrileFenClient.database
): BaseRepository(brileFenDb) {

    /**
     * Stamps createdAt and updatedAt from one Instant reading, stored as ISO-8601 text, so a new
     * collection starts with both values equal. Only the name goes through sanitise(); color and
     * emoji are passed on exactly as given, null included.
     */
    fun createCollectionSqlQuery(
        collectionId: String,
        name: String,
        color: String? = null,
        emoji: String? = null
    ): CreateCollectionSqlQuery {
        val user = authManager.getCurrentUser()
        val now = Instant.now().toString()
        return CreateCollectionSqlQuery(
            id = collectionId,
            userId = user.id,
            name = name.sanitise(),
            createdAt = now,
            updatedAt = now,
            color = color,
            emoji = emoji
        )
    }

    /**
     * The query receives only the user id. Which rows come back, and whether the member_count and
     * item_count columns that getCollections reads are present, is decided by the SQL inside
     * GetCollectionsSqlQuery.
     */
    fun getCollectionsSqlQuery(): GetCollectionsSqlQuery {
        val user = authManager.getCurrentUser()
        return GetCollectionsSqlQuery(user.id)
    }

    fun getOwnedCollectionsSqlQuery(): GetOwnedCollectionsSqlQuery {
        val user = authManager.getCurrentUser()
        return GetOwnedCollectionsSqlQuery(user.id)
    }


    /**
     * Pairs the collection id with the current user's id, so the query object carries both keys
     * rather than the collection id alone.
     */
    fun deleteCollectionSqlQuery(collectionId: String): DeleteCollectionSqlQuery {
        val user = authManager.getCurrentUser()
        return DeleteCollectionSqlQuery(collectionId, user.id)
    }

    /**
     * Sets a fresh updatedAt and passes no createdAt, so this builder cannot change a collection's
     * creation time. As in create, only the name is sanitised, and both the collection id and the
     * current user's id are handed over.
     */
    fun updateCollectionSqlQuery(
        collectionId: String,
        name: String,
        color: String? = null,
        emoji: String? = null
    ): UpdateCollectionSqlQuery {
        val user = authManager.getCurrentUser()
        val now = Instant.now().toString()
        return UpdateCollectionSqlQuery(
            name = name.sanitise(),
            updatedAt = now,
            color = color,
            emoji = emoji,
            collectionId = collectionId,
            userId = user.id
        )
    }

    /**
     * Gets its query from getCollectionsSqlQuery, so the current-user lookup happens there. Color
     * and emoji are read with getStringOptional because they may be null; the other text columns
     * use getString.
     */
    suspend fun getCollections(): List<Collection> {
        val query = getCollectionsSqlQuery()
        return brileFenDb.getAll(query.sql, query.parameters) { cursor ->
            Collection(
                id = cursor.getString("id"),
                userId = cursor.getString("user_id"),
                name = cursor.getString("name"),
                createdAt = cursor.getString("created_at"),
                updatedAt = cursor.getString("updated_at"),
                color = cursor.getStringOptional("color"),
                emoji = cursor.getStringOptional("emoji"),
                memberCount = cursor.getLong("member_count"),
                itemCount = cursor.getLong("item_count")
            )
        }
    }

    /**
     * Maps each row exactly as getCollections does. The two methods differ only in the query
     * object they run.
     */
    suspend fun getOwnedCollections(): List<Collection> {
        val query = getOwnedCollectionsSqlQuery()
        return brileFenDb.getAll(query.sql, query.parameters){ cursor ->
            Collection (
                id = cursor.getString("id"),
                userId = cursor.getString("user_id"),
                name = cursor.getString("name"),
                createdAt = cursor.getString("created_at"),
                updatedAt = cursor.getString("updated_at"),
                color = cursor.getStringOptional("color"),
                emoji = cursor.getStringOptional("emoji"),
                memberCount = cursor.getLong("member_count"),
                itemCount = cursor.getLong("item_count")
            )
        }
    }

    /**
     * Uses inline SQL rather than a query object. COUNT(*) is aliased to count so that the mapper
     * can read it by name, and only rows whose user_id equals the current user's id are counted.
     */
    suspend fun getCollectionCount(): Long {
        val user = authManager.getCurrentUser()
        return brileFenDb.get(
            "SELECT COUNT(*) as count FROM collections WHERE user_id = ?",
            listOf(user.id)
        ) { cursor ->
            cursor.getLong("count")
        }
    }

    /**
     * Looks the row up by id alone, without the current user's id. SELECT * on collections
     * supplies no member_count or item_count, so both are set to 0 here and do not reflect real
     * counts.
     */
    suspend fun getCollectionById(collectionId: String): Collection {
        return brileFenDb.get(
            sql = "SELECT * FROM collections WHERE id = ?",
            parameters = listOf(collectionId)
        ) { cursor ->
            Collection(
                id = cursor.getString("id"),
                userId = cursor.getString("user_id"),
                name = cursor.getString("name"),
                createdAt = cursor.getString("created_at"),
                updatedAt = cursor.getString("updated_at"),
                color = cursor.getStringOptional("color"),
                emoji = cursor.getStringOptional("emoji"),
                memberCount = 0,
                itemCount = 0
            )
        }
    }
}

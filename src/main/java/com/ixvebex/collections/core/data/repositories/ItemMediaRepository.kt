/*
 * Reads item_media rows into ItemMedia objects, and builds query objects for creating, deleting
 * and re-pathing media without running them. The three list reads each repeat the same
 * column-to-field mapping inline, so a schema change must be made in every copy. Writes go through
 * the returned query objects, which the caller executes. Reads and the field check run directly on
 * brileFenDb and suspend.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.BrileFenException
import com.brilefen.db.getBooleanOptional
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.model.ItemMedia
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.itemmedia.CreateItemMediaSqlQuery
import com.ixvebex.collections.core.database.queries.itemmedia.DeleteItemMediaSqlQuery
import com.ixvebex.collections.core.database.queries.itemmedia.GetItemMediaByFolderIdSqlQuery
import com.ixvebex.collections.core.database.queries.itemmedia.GetItemMediaByItemIdSqlQuery
import com.ixvebex.collections.core.database.queries.itemmedia.UpdateItemMediaPathSqlQuery

/**
 * Repository for item media operations.
 */
class ItemMediaRepository(
    brileFenDb: BrileFenDatabase = BrileFenClient.database
) : BaseRepository(brileFenDb) {

    /**
     * Only builds the insert query, passing the arguments in the same order; nothing is written
     * until the caller executes it.
     */
    fun createItemMediaSqlQuery(
        id: String,
        collectionId: String,
        itemId: String,
        ownerType: String?,
        fieldId: String?,
        path: String,
        isPrimary: Boolean,
        sortIndex: Long,
        createdBy: String,
        createdAt: String
    ) = CreateItemMediaSqlQuery(
        id, collectionId, itemId, ownerType, fieldId, path, isPrimary, sortIndex, createdBy, createdAt
    )

    suspend fun getItemMediaByItemId(itemId: String): List<ItemMedia> {
        val query = GetItemMediaByItemIdSqlQuery(itemId)
        // Maps each row the cursor yields to one ItemMedia. owner_type and field_id may be null,
        // and a null is_primary becomes false rather than failing.
        return brileFenDb.getAll(query.sql, query.parameters) { cursor ->
            ItemMedia(
                id = cursor.getString("id"),
                collectionId = cursor.getString("collection_id"),
                itemId = cursor.getString("item_id"),
                ownerType = cursor.getStringOptional("owner_type"),
                fieldId = cursor.getStringOptional("field_id"),
                path = cursor.getString("path"),
                isPrimary = cursor.getBooleanOptional("is_primary") ?: false,
                sortIndex = cursor.getLong("sort_index"),
                createdBy = cursor.getString("created_by"),
                createdAt = cursor.getString("created_at")
            )
        }
    }

    suspend fun getMediaByFolderId(folderId: String): List<ItemMedia> {
        val query = GetItemMediaByFolderIdSqlQuery(folderId)
        // Uses the same row mapping as getItemMediaByItemId, so keep the two in step when columns
        // change.
        return brileFenDb.getAll(query.sql, query.parameters) { cursor ->
            ItemMedia(
                id = cursor.getString("id"),
                collectionId = cursor.getString("collection_id"),
                itemId = cursor.getString("item_id"),
                ownerType = cursor.getStringOptional("owner_type"),
                fieldId = cursor.getStringOptional("field_id"),
                path = cursor.getString("path"),
                isPrimary = cursor.getBooleanOptional("is_primary") ?: false,
                sortIndex = cursor.getLong("sort_index"),
                createdBy = cursor.getString("created_by"),
                createdAt = cursor.getString("created_at")
            )
        }
    }

    /**
     * Returns the delete query unexecuted, like the other builders here.
     */
    fun deleteItemMediaSqlQuery(id: String) = DeleteItemMediaSqlQuery(id)

    /**
     * Builds a query that changes only the path and stamps updatedAt; the caller runs it.
     */
    fun updateItemMediaPathSqlQuery(mediaId: String, path: String, updatedAt: String) =
        UpdateItemMediaPathSqlQuery(mediaId, path, updatedAt)

    suspend fun fieldContainsMedia(fieldId: String): Boolean {
        // COUNT(*) always yields one row, so the lambda runs once: a count of 0 gives false and a
        // count of 3 gives true.
        return brileFenDb.get(
            "SELECT COUNT(*) as count FROM item_media WHERE field_id = ?",
            listOf(fieldId)
        ) { cursor ->
            cursor.getLong("count") > 0
        }
    }

    /**
     * Declares BrileFenException so Java callers see it as a checked exception.
     */
    @Throws(BrileFenException::class)
    suspend fun getPendingUploadItemMedia(): List<ItemMedia> {
        return brileFenDb.getAll(
            "SELECT * FROM item_media WHERE path LIKE 'local://%'",
            emptyList()
        ) { cursor ->
            ItemMedia(
                id = cursor.getString("id"),
                collectionId = cursor.getString("collection_id"),
                itemId = cursor.getString("item_id"),
                ownerType = cursor.getStringOptional("owner_type"),
                fieldId = cursor.getStringOptional("field_id"),
                path = cursor.getString("path"),
                isPrimary = cursor.getBooleanOptional("is_primary") ?: false,
                sortIndex = cursor.getLong("sort_index"),
                createdBy = cursor.getString("created_by"),
                createdAt = cursor.getString("created_at")
            )
        }
    }
}

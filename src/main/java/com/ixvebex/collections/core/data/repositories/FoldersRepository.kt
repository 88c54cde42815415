/*
 * Builds parameterized folder query objects and runs them against the BrileFen database, turning
 * result rows into Folder values. Each builder method only assembles a query, filling in the
 * lowercase name_norm and ISO-8601 timestamps where the query needs them. Each suspend method
 * calls one builder, then passes its sql and parameters to getAll, get or getOptional together
 * with a row mapper. getAllFoldersRecursively repeats getFolders level by level, and
 * findByNameAndParent reuses the listing query and filters the rows in memory. Names are
 * lowercased on write and on lookup alike, so create, update, the exists check and find all match
 * case-insensitively.
 */
package com.ixvebex.collections.core.data.repositories

import com.brilefen.BrileFenDatabase
import com.brilefen.db.getLong
import com.brilefen.db.getString
import com.brilefen.db.getStringOptional
import com.ixvebex.collections.core.data.model.Folder
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.database.queries.folders.CheckFolderHasItemsSqlQuery
import com.ixvebex.collections.core.database.queries.folders.CheckFolderHasSubfoldersSqlQuery
import com.ixvebex.collections.core.database.queries.folders.CheckFolderNameExistsSqlQuery
import com.ixvebex.collections.core.database.queries.folders.CreateFolderSqlQuery
import com.ixvebex.collections.core.database.queries.folders.DeleteFolderSqlQuery
import com.ixvebex.collections.core.database.queries.folders.GetFolderAncestorsSqlQuery
import com.ixvebex.collections.core.database.queries.folders.GetFolderByIdSqlQuery
import com.ixvebex.collections.core.database.queries.folders.GetFolderDescendantsSqlQuery
import com.ixvebex.collections.core.database.queries.folders.GetFoldersSqlQuery
import com.ixvebex.collections.core.database.queries.folders.MoveFolderToFolderSqlQuery
import com.ixvebex.collections.core.database.queries.folders.UpdateFolderImagePathSqlQuery
import com.ixvebex.collections.core.database.queries.folders.UpdateFolderSqlQuery
import java.time.Instant

/**
 * Builds folder query objects and runs them against the given BrileFen database, which defaults
 * to BrileFenClient.database.
 */
class FoldersRepository(
    brileFenDb: BrileFenDatabase = BrileFenClient.database
): BaseRepository(brileFenDb) {

    /**
     * A new folder starts with createdAt equal to updatedAt, and nameNorm is the name lowercased,
     * so "Coins" is stored with name_norm "coins"; imagePath defaults to null when not given.
     */
    fun createFolderSqlQuery(
        folderId: String,
        collectionId: String,
        parentId: String?,
        name: String,
        color: String?,
        imagePath: String? = null
    ): CreateFolderSqlQuery {
        // One Instant is read once and reused, so the two timestamps cannot differ by the time
        // between two clock reads.
        val now = Instant.now().toString()
        return CreateFolderSqlQuery(
            id = folderId,
            collectionId = collectionId,
            parentId = parentId,
            name = name,
            nameNorm = name.lowercase(),
            color = color,
            imagePath = imagePath,
            createdAt = now,
            updatedAt = now
        )
    }

    /**
     * A null parentId selects the top level of the collection, which is how
     * getAllFoldersRecursively fetches root folders.
     */
    fun getFoldersSqlQuery(collectionId: String, parentId: String?): GetFoldersSqlQuery = GetFoldersSqlQuery(collectionId, parentId)

    fun getFolderByIdSqlQuery(folderId: String): GetFolderByIdSqlQuery = GetFolderByIdSqlQuery(folderId)

    fun getFolderAncestorsSqlQuery(folderId: String): GetFolderAncestorsSqlQuery = GetFolderAncestorsSqlQuery(folderId)

    /**
     * The name is lowercased here so the query compares against the same form that
     * createFolderSqlQuery and updateFolderSqlQuery store in name_norm.
     */
    fun checkFolderNameExistsSqlQuery(collectionId: String, parentId: String?, name: String): CheckFolderNameExistsSqlQuery =
        CheckFolderNameExistsSqlQuery(collectionId, parentId, name.lowercase())

    /**
     * Sets name, nameNorm, color and parentId in one query and refreshes only updatedAt, leaving
     * createdAt as it was.
     */
    fun updateFolderSqlQuery(folderId: String, name: String, color: String?, parentId: String?): UpdateFolderSqlQuery {
        val now = Instant.now().toString()
        return UpdateFolderSqlQuery(
            id = folderId,
            name = name,
            nameNorm = name.lowercase(),
            color = color,
            parentId = parentId,
            updatedAt = now
        )
    }

    /**
     * imagePath is passed through unchanged, including null, and updatedAt is refreshed with the
     * current time.
     */
    fun updateFolderImagePathSqlQuery(folderId: String, imagePath: String?): UpdateFolderImagePathSqlQuery {
        val now = Instant.now().toString()
        return UpdateFolderImagePathSqlQuery(
            folderId = folderId,
            imagePath = imagePath,
            updatedAt = now
        )
    }

    fun deleteFolderSqlQuery(folderId: String): DeleteFolderSqlQuery = DeleteFolderSqlQuery(folderId)

    fun checkFolderHasItemsSqlQuery(folderId: String): CheckFolderHasItemsSqlQuery = CheckFolderHasItemsSqlQuery(folderId)

    fun checkFolderHasSubfoldersSqlQuery(folderId: String): CheckFolderHasSubfoldersSqlQuery = CheckFolderHasSubfoldersSqlQuery(folderId)

    fun getFolderDescendantsSqlQuery(folderId: String): GetFolderDescendantsSqlQuery = GetFolderDescendantsSqlQuery(folderId)

    /**
     * newParentId may be null and is passed as given; only updatedAt is refreshed alongside the
     * parent change.
     */
    fun moveFolderToFolderSqlQuery(folderId: String, newParentId: String?): MoveFolderToFolderSqlQuery {
        val now = Instant.now().toString()
        return MoveFolderToFolderSqlQuery(
            folderId = folderId,
            newParentId = newParentId,
            updatedAt = now
        )
    }

    /**
     * Get folders by collection ID and parent ID
     */
    suspend fun getFolders(collectionId: String, parentId: String?): List<Folder> {
        val query = getFoldersSqlQuery(collectionId, parentId)
        // This mapper reads item_count, which the query is expected to return; getFolderById and
        // getFolderAncestors do not read it, so their Folder values keep itemCount at the model's
        // default.
        return brileFenDb.getAll(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                Folder(
                    id = cursor.getString("id"),
                    collectionId = cursor.getString("collection_id"),
                    parentId = cursor.getStringOptional("parent_id"),
                    name = cursor.getString("name"),
                    nameNorm = cursor.getString("name_norm"),
                    color = cursor.getStringOptional("color"),
                    imagePath = cursor.getStringOptional("image_path"),
                    itemCount = cursor.getLong("item_count"),
                    createdAt = cursor.getString("created_at"),
                    updatedAt = cursor.getString("updated_at")
                )
            }
        )
    }

    /**
     * Get all folders in a collection (root folders + all descendant folders),
     * walking the tree breadth-first with one getFolders call per folder
     */
    suspend fun getAllFoldersRecursively(collectionId: String): List<Folder> {
        val allFolders = mutableListOf<Folder>()

        // Get root folders (parent_id = null)
        val rootFolders = getFolders(collectionId, null)
        allFolders.addAll(rootFolders)
        // A FIFO queue gives breadth-first order, so the result holds all roots first, then their
        // children, and so on. Every folder found costs one more getFolders call. Example: roots A
        // and B, where only A has a child C, takes four queries (root, A, B, C) and returns [A, B,
        // C].
        val foldersToProcess = ArrayDeque<Folder>(rootFolders)

        // Process each folder to get its children
        while (foldersToProcess.isNotEmpty()) {
            // Taking from the front, while children are appended at the back, is what keeps the
            // walk level by level.
            val currentFolder = foldersToProcess.removeFirst()
            val childFolders = getFolders(collectionId, currentFolder.id)

            allFolders.addAll(childFolders)
            foldersToProcess.addAll(childFolders)
        }

        return allFolders
    }

    /**
     * Get folder by ID
     */
    suspend fun getFolderById(folderId: String): Folder? {
        val query = getFolderByIdSqlQuery(folderId)
        // getOptional yields null when the query returns no row, which becomes this method's null
        // result.
        return brileFenDb.getOptional(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                Folder(
                    id = cursor.getString("id"),
                    collectionId = cursor.getString("collection_id"),
                    parentId = cursor.getStringOptional("parent_id"),
                    name = cursor.getString("name"),
                    nameNorm = cursor.getString("name_norm"),
                    color = cursor.getStringOptional("color"),
                    imagePath = cursor.getStringOptional("image_path"),
                    createdAt = cursor.getString("created_at"),
                    updatedAt = cursor.getString("updated_at")
                )
            }
        )
    }

    /**
     * Get folder breadcrumbs (ancestors)
     */
    suspend fun getFolderAncestors(folderId: String): List<Folder> {
        val query = getFolderAncestorsSqlQuery(folderId)
        // Folders come back in whatever order the ancestors query produces; no sorting is done
        // here.
        return brileFenDb.getAll(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                Folder(
                    id = cursor.getString("id"),
                    collectionId = cursor.getString("collection_id"),
                    parentId = cursor.getStringOptional("parent_id"),
                    name = cursor.getString("name"),
                    nameNorm = cursor.getString("name_norm"),
                    color = cursor.getStringOptional("color"),
                    imagePath = cursor.getStringOptional("image_path"),
                    createdAt = cursor.getString("created_at"),
                    updatedAt = cursor.getString("updated_at")
                )
            }
        )
    }

    /**
     * Check if folder name exists in the same parent
     */
    suspend fun checkFolderNameExists(collectionId: String, parentId: String?, name: String): Boolean {
        val query = checkFolderNameExistsSqlQuery(collectionId, parentId, name)
        // The query must return a single row with a count column; any count above zero means a
        // folder with that lowercased name already exists under the given parent, so 0 gives false
        // and 2 gives true.
        val count = brileFenDb.get(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                cursor.getLong("count")
            }
        )
        return count > 0
    }

    /**
     * Check if folder has items
     */
    suspend fun checkFolderHasItems(folderId: String): Boolean {
        val query = checkFolderHasItemsSqlQuery(folderId)
        // The count read from the count column is reduced to a yes/no answer; only a count of zero
        // means the folder has no items.
        val count = brileFenDb.get(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                cursor.getLong("count")
            }
        )
        return count > 0
    }

    /**
     * Check if folder has subfolders
     */
    suspend fun checkFolderHasSubfolders(folderId: String): Boolean {
        val query = checkFolderHasSubfoldersSqlQuery(folderId)
        // Same pattern as checkFolderHasItems, but the count comes from the subfolder check, so
        // zero means no child folders.
        val count = brileFenDb.get(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                cursor.getLong("count")
            }
        )
        return count > 0
    }

    /**
     * Get all descendant folder IDs
     */
    suspend fun getFolderDescendantIds(folderId: String): List<String> {
        val query = getFolderDescendantsSqlQuery(folderId)
        // Only the id column is read, so the result is a plain list of ids, not full Folder
        // values.
        return brileFenDb.getAll(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                cursor.getString("id")
            }
        )
    }

    /**
     * Find folder by name and parent
     */
    suspend fun findByNameAndParent(collectionId: String, name: String, parentId: String?): Folder? {
        // The name is not sent to the database here; all folders under the parent are loaded with
        // the getFolders query and searched below.
        val query = getFoldersSqlQuery(collectionId, parentId)
        val folders = brileFenDb.getAll(
            sql = query.sql,
            parameters = query.parameters,
            mapper = { cursor ->
                Folder(
                    id = cursor.getString("id"),
                    collectionId = cursor.getString("collection_id"),
                    parentId = cursor.getStringOptional("parent_id"),
                    name = cursor.getString("name"),
                    nameNorm = cursor.getString("name_norm"),
                    color = cursor.getStringOptional("color"),
                    imagePath = cursor.getStringOptional("image_path"),
                    itemCount = cursor.getLong("item_count"),
                    createdAt = cursor.getString("created_at"),
                    updatedAt = cursor.getString("updated_at")
                )
            }
        )
        // find returns the first folder whose nameNorm equals the lowercased argument, or null if
        // none match; "COINS" finds a folder stored as "Coins" because its nameNorm is "coins".
        return folders.find { it.nameNorm == name.lowercase() }
    }
}

/*
 * Moves items to a folder by asking the repository for a move query built from the item ids and
 * folderId, then running it. Any exception comes back as Result.Error instead of being thrown.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveItemsToFolderUseCase(
    private val itemsRepository: ItemsRepository
) {
    /**
     * Moves one or more items to a target folder in a single write transaction.
     */
    suspend operator fun invoke(
        itemIds: List<String>,
        collectionId: String,
        folderId: String?
    ): Result<Unit> = try {
        // An empty id list returns success without touching the repository.
        if (itemIds.isEmpty()) {
            Result.Success(Unit)
        } else {
            // A null folderId is passed to the query builder as is.
            withContext(Dispatchers.IO) {
                val query = itemsRepository.moveItemsToFolderSqlQuery(itemIds, folderId)
                itemsRepository.writeTransaction(listOf(query))
                Result.Success(Unit)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Result.Error(e)
    }
}

/*
 * Checks that a collection name is not blank, then has the repository build an update query and
 * passes it to the repository's transaction method on the IO dispatcher, reporting the outcome as
 * a Result.
 */
package com.ixvebex.collections.core.data.usecases.collections

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateCollectionUseCase(private val collectionsRepository: CollectionsRepository) {

    suspend operator fun invoke(
        collectionId: String,
        name: String,
        color: String? = null,
        emoji: String? = null
    ): Result<Unit> {
        return try {
            // A blank name such as "  " fails before any IO; the throw is caught below and
            // returned as Result.Error(GeneralError.InvalidName).
            if (name.isBlank()) {
                throw GeneralError.InvalidName 
            }
            
            withContext(Dispatchers.IO) {
                val updateQuery = collectionsRepository.updateCollectionSqlQuery(collectionId, name, color, emoji)
                // The query is built first and then handed to writeTransaction as a one-element
                // list.
                collectionsRepository.writeTransaction(listOf(updateQuery))
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}

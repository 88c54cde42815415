/*
 * Deletes a collection by id on the IO dispatcher by passing the one query the repository builds
 * to a write transaction. It returns Result.Success(Unit) on success, and any exception is printed
 * and returned as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.collections

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteCollectionUseCase(
    private val collectionsRepository: CollectionsRepository
) {

    suspend operator fun invoke(collectionId: String): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                val clearQuery = collectionsRepository.deleteCollectionSqlQuery(collectionId)
                collectionsRepository.writeTransaction(listOf(clearQuery))
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}

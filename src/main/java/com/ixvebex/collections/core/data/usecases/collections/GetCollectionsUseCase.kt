/*
 * Loads every collection from the repository on the IO dispatcher and wraps the list in
 * Result.Success.
 */
package com.ixvebex.collections.core.data.usecases.collections

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetCollectionsUseCase(
    private val collectionsRepository: CollectionsRepository
) {

    suspend operator fun invoke(): Result<List<Collection>> {
        return try {
            withContext(Dispatchers.IO) {
                val collections = collectionsRepository.getCollections()
                Result.Success(collections)
            }
        } catch (e: Exception) {
            // Unlike the create and delete use cases, this one returns the failure as Result.Error
            // without printing the stack trace.
            Result.Error(e)
        }
    }
}

/*
 * Loads the owned collections from the repository on the IO dispatcher and wraps the list in a
 * Result, so failures reach the caller as a value instead of as a thrown exception.
 */
package com.ixvebex.collections.core.data.usecases.collections

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetOwnedCollectionsUseCase(private val collectionsRepository: CollectionsRepository) {
    suspend operator fun invoke(): Result<List<Collection>> {
        return try {
            withContext(Dispatchers.IO) {
                Result.Success(collectionsRepository.getOwnedCollections())
            }
        } catch (e: Exception) {
            // A failure from the repository call is returned as Result.Error rather than rethrown.
            Result.Error(e)
        }
    }
}

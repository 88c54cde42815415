/*
 * Reads a collection's stored view config from the repository on the IO dispatcher. It returns the
 * config as Result.Success, or prints the stack trace of any thrown exception and returns it as
 * Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.collectionpreferences

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.ViewConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetViewConfigUseCase(private val collectionPreferencesRepository: CollectionPreferencesRepository) {
  suspend operator fun invoke(collectionId: String): Result<ViewConfig> {
    return try {
      withContext(Dispatchers.IO) {
        val config = collectionPreferencesRepository.getViewConfig(collectionId)
        Result.Success(config)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      Result.Error(e)
    }
  }
}

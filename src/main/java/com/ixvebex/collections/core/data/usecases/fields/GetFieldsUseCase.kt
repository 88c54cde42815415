/*
 * Loads every field of one collection from FieldsRepository on the IO dispatcher and wraps them in
 * Result.Success; any exception the repository throws is returned unchanged in Result.Error,
 * without logging or mapping to GeneralError.
 */
package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFieldsUseCase(private val fieldsRepository: FieldsRepository) {

    suspend operator fun invoke(collectionId: String): Result<List<Field>> {
        return try {
            withContext(Dispatchers.IO) {
                val fields = fieldsRepository.getCollectionFields(collectionId)
                Result.Success(fields)
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}

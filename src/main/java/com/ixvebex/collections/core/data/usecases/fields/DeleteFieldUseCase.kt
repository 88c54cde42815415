/*
 * Looks up a field by id on the IO dispatcher and, if it exists, deletes it by running the
 * repository's delete query in a single write transaction, reporting the outcome as a Result.
 */
package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.isImageField
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteFieldUseCase(
    private val fieldsRepository: FieldsRepository
) {

    /**
     * Deletes a field by running its delete query in a write transaction.
     */
    suspend operator fun invoke(fieldId: String): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // A missing field returns an error before any delete query is built, so nothing is
                // written for an unknown id.
                val field = fieldsRepository.getFieldById(fieldId)
                    ?: return@withContext Result.Error(Exception("Field not found"))

                val deleteFieldSqlQuery = fieldsRepository.deleteFieldSqlQuery(fieldId)
                fieldsRepository.writeTransaction(listOf(deleteFieldSqlQuery))

                field.isImageField

                Result.Success(Unit)
            } catch (e: Exception) {
                Result.Error(e)
            }
        }
    }
}

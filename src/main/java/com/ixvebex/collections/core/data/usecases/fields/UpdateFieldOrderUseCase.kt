/*
 * Saves a new order for a list of fields through FieldsRepository on the IO dispatcher and reports
 * only success or failure.
 */
package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateFieldOrderUseCase(private val fieldsRepository: FieldsRepository) {

    suspend operator fun invoke(reorderedFields: List<Field>): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                fieldsRepository.updateFieldsOrder(reorderedFields)
                // Success carries Unit, meaning only that updateFieldsOrder returned without
                // throwing; any exception is printed and returned unchanged.
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}

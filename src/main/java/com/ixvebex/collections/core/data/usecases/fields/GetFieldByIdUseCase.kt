/*
 * Fetches one field by ID from FieldsRepository on the IO dispatcher and wraps the outcome in
 * Result: a GeneralError is passed through as is, and any other exception becomes
 * GeneralError.NetworkError.
 */
package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetFieldByIdUseCase(private val repository: FieldsRepository) {
    suspend operator fun invoke(fieldId: String): Result<Field?> {
        return try {
            withContext(Dispatchers.IO) {
                val field = repository.getFieldById(fieldId)
                // A null field from the repository still yields Success, so callers must handle
                // Success holding null.
                Result.Success(field)
            }
        } catch (e: GeneralError) {
            e.printStackTrace()
            Result.Error(e)
        } catch (e: Exception) {
            e.printStackTrace()
            // If we get an unknown error we return a generic network error
            Result.Error(GeneralError.NetworkError)
        }
    }
}

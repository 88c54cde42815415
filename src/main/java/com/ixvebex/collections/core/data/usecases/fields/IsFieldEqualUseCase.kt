package com.ixvebex.collections.core.data.usecases.fields

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.types.FieldAttributes
import com.ixvebex.collections.core.data.model.field.types.FieldType
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IsFieldEqualUseCase(private val repository: FieldsRepository) {

    /**
     * Used to check if a field is equal to another field
     * @param fieldId The field ID
     * @param label The field label
     * @param fieldType The field type
     * @param fieldAttributes The field attributes
     * @param required If the field is required
     */
    suspend operator fun invoke(
        fieldId: String,
        label: String,
        fieldType: FieldType,
        fieldAttributes: FieldAttributes,
        required: Boolean
    ): Result<Boolean> {
        return try {
            withContext(Dispatchers.IO) {
                // The repository decides equality from all five values. This use case only moves
                // the call to the IO dispatcher and wraps the outcome.
                val isEqual = repository.isFieldEqual(fieldId, label, fieldType, fieldAttributes, required)
                Result.Success(isEqual)
            }
        } catch (e: Exception) {
            // A failure yields Result.Error, not false, so callers can tell "not equal" apart from
            // "could not compare".
            Result.Error(e)
        }
    }
}

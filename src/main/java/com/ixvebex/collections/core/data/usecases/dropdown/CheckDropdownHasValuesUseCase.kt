/*
 * Asks the field-value repository whether any values exist for the given option id, runs the
 * lookup on the IO dispatcher and returns the answer as a Result.
 */
package com.ixvebex.collections.core.data.usecases.dropdown

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.FieldValueRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Use case to check if a dropdown option has values associated with it
 */
class CheckDropdownHasValuesUseCase(
    private val fieldValueRepository: FieldValueRepository
) {
    suspend operator fun invoke(optionId: String): Result<Boolean> {
        return try {
            withContext(Dispatchers.IO) {
                val hasValues = fieldValueRepository.hasOptionValues(optionId)
                Result.Success(hasValues)
            }
        } catch (e: Exception) {
            // The stack trace is printed to standard error before the exception is wrapped, so the
            // caller still gets an error value.
            e.printStackTrace()
            Result.Error(e)
        }
    }
}

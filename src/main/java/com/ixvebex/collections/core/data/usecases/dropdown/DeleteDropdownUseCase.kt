/*
 * Deletes one dropdown option by id on the IO dispatcher and returns Result.Success with Unit. A
 * null optionId throws at !!. That exception, or any the repository throws, is printed and then
 * returned as Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.dropdown

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteDropdownUseCase(
    private val dropdownRepository: DropdownRepository
) {
    suspend operator fun invoke(
        optionId: String?,
    ): Result<Unit> {
        try {
            return withContext(Dispatchers.IO) {
                dropdownRepository.deleteDropdown(optionId!!)
                Result.Success(data = Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.Error(exception = e)
        }
    }
}

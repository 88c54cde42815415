package com.ixvebex.collections.core.data.usecases.dropdown

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetDropdownUseCase(
    private val dropdownRepository: DropdownRepository
) {
    suspend operator fun invoke(
        fieldId: String?,
    ): Result<List<Dropdown>> {
        return try {
            withContext(Dispatchers.IO) {
                // A null fieldId throws and comes back as Result.Error; an empty list still returns as
                // Result.Success, not an error.
                val dropdowns = dropdownRepository.getDropDowns(fieldId!!)
                Result.Success(data = dropdowns)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(exception = e)
        }
    }
}

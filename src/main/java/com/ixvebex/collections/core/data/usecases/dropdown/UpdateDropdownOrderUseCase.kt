package com.ixvebex.collections.core.data.usecases.dropdown

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.Dropdown
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateDropdownOrderUseCase(
    private val dropdownRepository: DropdownRepository
) {
    suspend operator fun invoke(
        reorderedDropdowns: List<Dropdown>,
    ): Result<Unit> {
        try {
            return withContext(Dispatchers.IO) {
                // The list is passed on as given; no index assignment happens here, and failures
                // are printed, then returned.
                dropdownRepository.updateDropdownOrder(reorderedDropdowns)
                Result.Success(data = Unit)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.Error(exception = e)
        }
    }
}

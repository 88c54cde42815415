/*
 * Updates one dropdown entry on the IO dispatcher and wraps the outcome in Result. When the entry
 * is to become the default, a query that resets the field's default flag is placed before the
 * update query, and both are handed to writeTransaction in one call.
 */
package com.ixvebex.collections.core.data.usecases.dropdown

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateDropdownUseCase(
    private val dropdownRepository: DropdownRepository
) {

    suspend operator fun invoke(
        id: String,
        fieldId: String,
        label: String,
        color: String? = null,
        sortIndex: Int,
        isDefault: Boolean = false
    ): Result<Unit> {
        return try {

            withContext(Dispatchers.IO){

                val updateQuery = dropdownRepository.updateDropdownSqlQuery(
                    id = id,
                    label = label,
                    color = color,
                    sortIndex = sortIndex,
                    isDefault = isDefault
                )

                // Clear the previous default of the field before marking this entry as default
                val queries = buildList {
                    if (isDefault) add(dropdownRepository.resetDropdownDefaultFlagQuery(fieldId))
                    add(updateQuery)
                }

                // The reset and the update go to the repository together as one transaction rather
                // than as two separate writes.
                dropdownRepository.writeTransaction(queries)

                Result.Success(Unit)

            }

        } catch (e: Exception) {
            // Any Exception thrown while building or writing the queries is returned as
            // Result.Error rather than rethrown.
            Result.Error(e)
        }
    }
}

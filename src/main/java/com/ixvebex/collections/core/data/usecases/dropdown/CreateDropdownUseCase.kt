/*
 * Creates a dropdown option for a field by building its insert query and, when the option is the
 * default, a query that resets the field's default flag, then writes them in one transaction on
 * the IO dispatcher. A null fieldId, label or collectionId throws at !! and, like any other
 * exception, returns as Result.Error. On success it carries the id taken from the built query.
 */
package com.ixvebex.collections.core.data.usecases.dropdown

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.database.queries.SqlQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateDropdownUseCase(
    private val dropdownRepository: DropdownRepository
) {
    suspend operator fun invoke(
        fieldId: String?,
        label: String?,
        collectionId: String?,
        color: String? = null,
        sortIndex: Int,
        isDefault: Boolean = false,
    ): Result<String> {
        return try {
            withContext(Dispatchers.IO) {
                val dropdownQuery = dropdownRepository.createDropdownSqlQuery(
                    fieldId = fieldId!!,
                    label = label!!,
                    collectionId = collectionId!!,
                    color = color,
                    sortIndex = sortIndex,
                    isDefault = isDefault,
                )
                val queries = mutableListOf<SqlQuery>()
                // Only one option per field may be the default
                if (isDefault) {
                    // The reset is queued ahead of the insert, so writeTransaction receives the
                    // reset first.
                    queries.add(dropdownRepository.resetDropdownDefaultFlagQuery(fieldId))
                }
                queries.add(dropdownQuery)
                dropdownRepository.writeTransaction(queries)
                Result.Success(dropdownQuery.id)
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}

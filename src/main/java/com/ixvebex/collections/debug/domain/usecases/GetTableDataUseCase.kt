/*
 * Reads the rows of one named table from the debug repository on the IO dispatcher and returns
 * them inside a Result.
 */
package com.ixvebex.collections.debug.domain.usecases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.debug.data.repository.DebugRepository
import com.ixvebex.collections.debug.data.repository.TableRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class GetTableDataUseCase(
    private val debugRepository: DebugRepository,
) {

    public suspend operator fun invoke(tableName: String): Result<List<TableRow>> =
        try {
            withContext(Dispatchers.IO) {
                // tableName is passed through unchecked, so any failure the repository raises for
                // it becomes Result.Error below.
                val rows = debugRepository.getTableData(tableName)
                Result.Success(rows)
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
}

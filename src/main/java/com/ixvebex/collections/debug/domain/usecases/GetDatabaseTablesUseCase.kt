/*
 * Fetches table descriptions from the debug repository off the calling thread and wraps them in a
 * Result.
 */
package com.ixvebex.collections.debug.domain.usecases

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.debug.data.repository.DebugRepository
import com.ixvebex.collections.debug.data.repository.TableInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class GetDatabaseTablesUseCase(
    private val debugRepository: DebugRepository,
) {

    /**
     * Because the try wraps withContext, repository exceptions raised on the IO thread surface
     * here and become Result.Error.
     */
    public suspend operator fun invoke(): Result<List<TableInfo>> =
        try {
            withContext(Dispatchers.IO) {
                val tables = debugRepository.getDatabaseTables()
                Result.Success(tables)
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
}

/*
 * Reads one typed setting from Settings and returns it as Result.Success, or as Result.Error
 * holding any Exception thrown.
 */
package com.ixvebex.collections.core.data.usecases.settings

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.settings.SettingSpec
import com.ixvebex.collections.core.data.model.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetSettingUseCase<T>(
    private val settings: Settings
) {
    suspend operator fun invoke(spec: SettingSpec<T>): Result<T> {
        return try {
            // The read runs on the IO dispatcher, so callers may invoke this from the main thread.
            withContext(Dispatchers.IO) {
                Result.Success(settings.get(spec))
            }
        } catch (e: Exception) {
            return Result.Error(e)
        }
    }
}

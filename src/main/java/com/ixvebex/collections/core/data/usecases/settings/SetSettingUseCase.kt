/*
 * Writes one typed setting through Settings and reports the outcome as a Result: Unit on success,
 * or the thrown Exception on failure.
 */
package com.ixvebex.collections.core.data.usecases.settings

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.settings.SettingSpec
import com.ixvebex.collections.core.data.model.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetSettingUseCase<T>(
    private val settings: Settings
) {
    suspend operator fun invoke(spec: SettingSpec<T>, value: T): Result<Unit> {
        return try {
            withContext(Dispatchers.IO) {
                // An Exception thrown by this write, which runs on the IO dispatcher, skips the
                // success value and becomes Result.Error.
                settings.set(spec, value)
                Result.Success(Unit)
            }
        } catch (e: Exception) {
            return Result.Error(e)
        }
    }
}

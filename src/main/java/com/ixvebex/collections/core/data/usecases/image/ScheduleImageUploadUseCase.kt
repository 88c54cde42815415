package com.ixvebex.collections.core.data.usecases.image

import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.repositories.WorkManagerRepository
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.restrictions.RestrictionManager
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Schedules image upload work via WorkManagerRepository.
 *
 * Checks upload restrictions and authentication state before scheduling.
 * Returns a dummy UUID for anonymous/unauthenticated/restricted paths
 * so callers don't need to branch.
 */
class ScheduleImageUploadUseCase(
    private val workManagerRepository: WorkManagerRepository,
    private val restrictionManager: RestrictionManager
) {
    /**
     * The whole body, including the auth and restriction checks, runs on the IO dispatcher.
     */
    suspend operator fun invoke(): Result<UUID> = withContext(Dispatchers.IO) {
        try {
            // Reads the current auth snapshot once and does not wait for a state change.
            val authState = DI.authManager().authState.value

            // No upload for unauthenticated or anonymous users
            if (authState is AuthState.Unauthenticated) {
                // A fresh random UUID matches no scheduled work, yet callers still receive
                // Success.
                return@withContext Result.Success(UUID.randomUUID())
            }
            // Any state other than these two cases goes on to the restriction check.
            if (authState is AuthState.Authenticated && authState.user.isAnonymous) {
                return@withContext Result.Success(UUID.randomUUID())
            }

            // Don't upload if image uploads are currently not allowed
            if (!restrictionManager.canUploadImages()) {
                return@withContext Result.Success(UUID.randomUUID())
            }

            val workId = workManagerRepository.scheduleImageUpload()
            Result.Success(workId)
        } catch (e: Exception) {
            // Failures in the auth lookup, the restriction check or scheduling become
            // Result.Error; skipped uploads never do.
            e.printStackTrace()
            AppAnalytics.logException("ScheduleImageUploadUseCase", e)
            Result.Error(e)
        }
    }
}

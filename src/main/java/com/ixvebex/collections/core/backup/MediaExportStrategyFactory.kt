package com.ixvebex.collections.core.backup

import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository

/**
 * Chooses the correct [MediaExportStrategy] at call time based on current auth state.
 * A new strategy is created on every call (not cached).
 */
internal class MediaExportStrategyFactory(
    private val authManager: IAuthManager,
    private val localImageRepository: LocalImageRepository,
    private val mediaStorageRepository: MediaStorageRepository
) {
    fun create(): MediaExportStrategy {
        // Auth state is read on every call, so signing in or out between exports changes the
        // strategy.
        return if (authManager.getCurrentUser().isAnonymous) {
            LocalMediaExportStrategy(localImageRepository)
        } else {
            // Non-anonymous users get the cloud strategy, which also takes the local repository.
            CloudMediaExportStrategy(localImageRepository, mediaStorageRepository)
        }
    }
}

/*
 * Decides whether this launch follows a first install, an update or neither. It only reads the
 * stored code; SaveCurrentVersionUseCase writes it.
 */
package com.ixvebex.collections.core.data.usecases.version

import com.ixvebex.collections.BuildConfig
import com.ixvebex.collections.core.data.model.VersionUpdateResult
import com.ixvebex.collections.core.data.repositories.PreferencesManager

/**
 * Compares the stored version code with this build's: none stored is a first install, a lower one
 * an update.
 */
class CheckVersionUpdateUseCase(private val preferencesManager: PreferencesManager) {
    operator fun invoke(): VersionUpdateResult {
        val lastKnown = preferencesManager.getLastKnownVersionCode()
        return when {
            // A stored code equal to or higher than this build's, for example after a downgrade,
            // gives NoUpdate.
            lastKnown == 0 -> VersionUpdateResult.FirstInstall
            lastKnown < BuildConfig.VERSION_CODE -> VersionUpdateResult.Updated
            else -> VersionUpdateResult.NoUpdate
        }
    }
}

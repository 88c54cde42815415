/*
 * Records this build's version code, so that CheckVersionUpdateUseCase reports NoUpdate until a
 * build with a higher code runs.
 */
package com.ixvebex.collections.core.data.usecases.version

import com.ixvebex.collections.BuildConfig
import com.ixvebex.collections.core.data.repositories.PreferencesManager

/** Stores this build's version code as the last known one. */
class SaveCurrentVersionUseCase(private val preferencesManager: PreferencesManager) {
    suspend operator fun invoke() {
        preferencesManager.setLastKnownVersionCode(BuildConfig.VERSION_CODE)
    }
}

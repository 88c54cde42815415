/*
 * Reads the beta flag last saved in preferences, synchronously and without any network call.
 */
package com.ixvebex.collections.core.data.usecases.profile

import com.ixvebex.collections.core.data.repositories.PreferencesManager

class IsBetaUserPrefUseCase(
    private val preferencesManager: PreferencesManager
) {
    operator fun invoke(): Boolean {
        return preferencesManager.isBetaUser()
    }
}

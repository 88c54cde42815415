/*
 * Exposes the pro status and the time of the last auto backup to the auto-backup screen as state
 * flows, converting the stored seconds to milliseconds.
 */
package com.ixvebex.collections.ui.autobackup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.restrictions.RestrictionManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class AutoBackupViewModel(
    restrictionManager: RestrictionManager,
    preferencesManager: PreferencesManager
) : ViewModel() {

    val isPro: StateFlow<Boolean> = restrictionManager.isPro
    /**
     * A null value stays null, and 12 s becomes 12000 ms. The flow starts at null and keeps
     * collecting for 5 s after the last subscriber leaves.
     */
    val lastBackupTimestamp: StateFlow<Long?> = preferencesManager
        .getLastAutoBackupTimestampFlow()
        .map { seconds -> seconds?.toLong()?.times(1000L) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
}

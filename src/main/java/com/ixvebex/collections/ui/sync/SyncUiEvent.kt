/*
 * Events the sync screen collects from its view model to trigger navigation.
 */
package com.ixvebex.collections.ui.sync

sealed class SyncUiEvent {
    data object NavigateToHome : SyncUiEvent()
}

package com.ixvebex.collections.ui.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the sync screen:
 * Waits for the initial sync to complete before sending a navigation event.
 */
class SyncViewModel : ViewModel() {

    /**
     * Rendezvous channel: each event reaches only one collector and is never replayed to a later
     * one.
     */
    private val _uiEvent = Channel<SyncUiEvent>()
    val uiEvent: Flow<SyncUiEvent> = _uiEvent.receiveAsFlow()

    init {
        performInitialSync()
    }

    private fun performInitialSync() {
        viewModelScope.launch {
            // Exceptions are not caught here; if the sync fails, no navigation event is sent.
            BrileFenClient.waitForInitialSyncAsync()
            // Suspends until the UI collects, so navigation is not lost while no collector is
            // active.
            _uiEvent.send(SyncUiEvent.NavigateToHome)
        }
    }
}

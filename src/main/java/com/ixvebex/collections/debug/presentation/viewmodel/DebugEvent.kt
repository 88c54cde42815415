package com.ixvebex.collections.debug.presentation.viewmodel

/**
 * Events du module de debug.
 */
sealed class DebugEvent {
    /**
     * Text shown once as a long toast by DebugMessageCollector.
     */
    data class ShowMessage(val message: String) : DebugEvent()
}

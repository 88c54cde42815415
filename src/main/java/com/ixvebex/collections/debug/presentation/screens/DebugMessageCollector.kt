/*
 * Turns each DebugEvent collected from a flow into user feedback, showing a ShowMessage's text in
 * a long toast.
 */
package com.ixvebex.collections.debug.presentation.screens

import android.content.Context
import android.widget.Toast
import com.ixvebex.collections.debug.presentation.viewmodel.DebugEvent
import kotlinx.coroutines.flow.FlowCollector

class DebugMessageCollector(private val context: Context) : FlowCollector<DebugEvent> {
    override suspend fun emit(event: DebugEvent) {
        // DebugEvent is sealed and ShowMessage is its only subclass, so this when needs no else
        // branch.
        when (event) {
            is DebugEvent.ShowMessage -> {
                Toast.makeText(context, event.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}

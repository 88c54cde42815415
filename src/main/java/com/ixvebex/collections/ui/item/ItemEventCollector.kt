/*
 * Collects item screen events and shows each ShowSnackbar event as a snackbar, with its message
 * resource resolved to text. emit suspends while the snackbar is displayed.
 */
package com.ixvebex.collections.ui.item

import androidx.compose.material3.SnackbarHostState
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.flow.FlowCollector

internal class ItemEventCollector(
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<ItemEvent> {
    override suspend fun emit(value: ItemEvent) {
        when (value) {
            is ItemEvent.ShowSnackbar -> {
                snackbarHostState.showSnackbar(
                    message = getString(value.messageRes)
                )
            }
        }
    }
}

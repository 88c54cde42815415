/*
 * Turns each EditMemberUiEvent into one side effect. Resource-based messages are resolved through
 * the Context and shown in the snackbar, error text is shown as given, and NavigateBack pops the
 * back stack.
 */
package com.ixvebex.collections.ui.members.edit

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.ixvebex.collections.core.navigation.NavBackStackStore

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles UI events from the EditMember flow (snackbar and navigation).
 */
class EditMemberEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val navigationController: NavBackStackStore
) : FlowCollector<EditMemberUiEvent> {
    /**
     * Each snackbar branch suspends until the snackbar is dismissed or times out. Events collected
     * through this collector are therefore handled one at a time, and a later event waits for the
     * current snackbar to leave.
     */
    override suspend fun emit(value: EditMemberUiEvent) { when (value) {
            is EditMemberUiEvent.ShowSnackbar -> {
                snackbarHostState.showSnackbar(context.getString(value.messageRes))
            }
            is EditMemberUiEvent.ShowError -> {
                snackbarHostState.showSnackbar(value.message)
            }
            is EditMemberUiEvent.NavigateBack -> {
                navigationController.navigateBack()
            }
        }
    }
}

package com.ixvebex.collections.ui.home

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.ixvebex.collections.core.navigation.NavBackStackStore
import com.ixvebex.collections.core.navigation.WizardNavKey
import com.ixvebex.collections.core.utils.showToast

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [HomeUiEvent]s from the ViewModel and handles side effects:
 *  - [HomeUiEvent.ShowToast] → Android toast
 *  - [HomeUiEvent.CollectionCreated] → no-op
 *  - [HomeUiEvent.NavigateToWizard] → push [WizardNavKey] onto the back stack
 *  - [HomeUiEvent.ShowSnackbar] → Material snackbar
 *  - [HomeUiEvent.ShowError] → Material snackbar with the error message
 */
class HomeEventCollector<T>(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val navigationController: NavBackStackStore,
) : FlowCollector<HomeUiEvent> {
    /**
     * Events are handled one at a time, so a slow branch delays later events.
     */
    override suspend fun emit(value: HomeUiEvent) {
        when (val homeUiEvent = value) {
            is HomeUiEvent.ShowToast -> {
                // An invalid resource id throws Resources.NotFoundException here.
                val message = context.getString(homeUiEvent.messageRes)
                context.showToast(message)
            }

            is HomeUiEvent.CollectionCreated -> {
                // Nothing to do.
            }

            is HomeUiEvent.NavigateToWizard -> {
                // Push WizardNavKey onto the back stack so the wizard screen is shown.
                navigationController.navigate(WizardNavKey)
            }

            is HomeUiEvent.ShowSnackbar -> {
                val msg = context.getString(homeUiEvent.messageRes)
                // Suspends until the snackbar is dismissed or times out, holding back later
                // events.
                snackbarHostState.showSnackbar(msg)
            }

            is HomeUiEvent.ShowError -> {
                // The error text is shown as given, with no resource lookup.
                snackbarHostState.showSnackbar(homeUiEvent.message)
            }
        }
    }
}

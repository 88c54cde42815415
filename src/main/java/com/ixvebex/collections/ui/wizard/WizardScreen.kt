/*
 * Shows the goal-selection step and turns view-model events into navigation; taps go to the view
 * model, which answers through its event flow, collected here for as long as the screen stays
 * composed.
 */
package com.ixvebex.collections.ui.wizard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.HomeNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.TemplateSelectionNavKey

@Composable
fun WizardScreen() {
    val store = LocalNavBackStackStore.current
    val viewModel = viewModel { DI.provideWizardViewModel() }

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted on recomposition.
    LaunchedEffect(Unit) {
        viewModel.events.collect { event ->
            when (event) {
                is WizardEvent.NavigateToTemplateSelection -> {
                    // Resetting the root first puts template selection on top of the home entry
                    // instead of the wizard.
                    store.setRoot(HomeNavKey)
                    store.navigate(TemplateSelectionNavKey)
                }
            }
        }
    }

    GoalSelectionStep(
        onGoalSelected = { goal -> viewModel.selectGoal(goal) },
        onSkip = { viewModel.skip() },
    )
}

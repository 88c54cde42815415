/*
 * Holds a composable lambda for the goal selection step whose remembered callbacks do nothing with
 * the chosen goal or with a skip.
 */
package com.ixvebex.collections.ui.wizard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Renders GoalSelectionStep with no-op callbacks.
internal val goalSelectionStepContent: @Composable () -> Unit = @Composable {
    GoalSelectionStep(
        onGoalSelected = remember {
            { _: WizardGoal ->
            }
        },
        onSkip = remember { {} }
    )
}

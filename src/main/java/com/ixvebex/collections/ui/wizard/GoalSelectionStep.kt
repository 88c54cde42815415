/*
 * Shows the first wizard step, a centred title over three goal cards with a skip button pinned to
 * the bottom. Tapping a card passes its WizardGoal straight to onGoalSelected, and the step keeps
 * no selection state of its own. The skip button calls onSkip. The caller owns both callbacks, so
 * it decides what happens after either choice.
 */
package com.ixvebex.collections.ui.wizard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R
import com.ixvebex.collections.core.theme.AppTheme

@Composable
fun GoalSelectionStep(
    onGoalSelected: (WizardGoal) -> Unit,
    onSkip: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved once here and used inside the skip button's content lambda below.
    val skipLabel = stringResource(R.string.wizard_skip)
    Scaffold(modifier = modifier) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The Column fills the whole Box and is centred both ways, so the title and cards sit
            // in the middle of the screen whatever its height.
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.wizard_goal_title),
                    style = MaterialTheme.typography.headlineMedium,
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(32.dp))
                // Every card gets isSelected = false, so none is ever drawn as chosen. The tap is
                // reported at once instead.
                GoalCard(
                    emoji = "\uD83D\uDCDA",
                    label = stringResource(R.string.wizard_goal_personal_collections),
                    isSelected = false,
                    onClick = { onGoalSelected(WizardGoal.PERSONAL_COLLECTIONS) },
                )
                Spacer(Modifier.height(16.dp))
                GoalCard(
                    emoji = "\uD83C\uDFE0",
                    label = stringResource(R.string.wizard_goal_home_inventory),
                    isSelected = false,
                    onClick = { onGoalSelected(WizardGoal.HOME_INVENTORY) },
                )
                Spacer(Modifier.height(16.dp))
                // This card's label comes from wizard_goal_shop, while its tap reports
                // WORK_INVENTORY.
                GoalCard(
                    emoji = "\uD83D\uDCE6",
                    label = stringResource(R.string.wizard_goal_shop),
                    isSelected = false,
                    onClick = { onGoalSelected(WizardGoal.WORK_INVENTORY) },
                )
            }
            // Aligned within the Box rather than the Column, so it stays at the bottom edge while
            // the cards stay centred.
            TextButton(
                onClick = onSkip,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 32.dp),
            ) { Text(skipLabel) }
        }
    }
}

@Preview(showSystemUi = true)
@Composable
private fun GoalSelectionStepPreview() {
    // Empty lambdas let the preview render without any wizard state.
    AppTheme { GoalSelectionStep(onGoalSelected = {}, onSkip = {}) }
}

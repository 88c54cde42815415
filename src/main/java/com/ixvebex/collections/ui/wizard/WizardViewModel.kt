/*
 * Records an analytics signal for each wizard choice, then sends a one-off navigation event that
 * the screen collects; picking a goal and skipping send the same event and differ only in the
 * signal name.
 */
package com.ixvebex.collections.ui.wizard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class WizardViewModel : ViewModel() {
    /**
     * Default rendezvous channel: send suspends in viewModelScope until the screen collects, so an
     * event is not lost while no collector is active.
     */
    private val _events = Channel<WizardEvent>()
    val events: Flow<WizardEvent> = _events.receiveAsFlow()

    fun selectGoal(goal: WizardGoal) {
        signalGoalAnalytics(goal)
        viewModelScope.launch {
            _events.send(WizardEvent.NavigateToTemplateSelection)
        }
    }

    fun skip() {
        AppAnalytics.signal("wizard_skipped")
        viewModelScope.launch {
            _events.send(WizardEvent.NavigateToTemplateSelection)
        }
    }

    private fun signalGoalAnalytics(goal: WizardGoal) {
        // Used as an expression without else, so adding a WizardGoal constant will not compile
        // until it gets a signal name here.
        val event =
            when (goal) {
                WizardGoal.PERSONAL_COLLECTIONS -> "wizard_goal_personal_collections"
                WizardGoal.HOME_INVENTORY -> "wizard_goal_home_inventory"
                WizardGoal.WORK_INVENTORY -> "wizard_goal_work_inventory"
            }
        AppAnalytics.signal(event)
    }
}

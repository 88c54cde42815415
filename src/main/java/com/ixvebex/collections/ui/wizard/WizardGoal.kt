/*
 * The three goals a user can pick on the goal selection step.
 */
package com.ixvebex.collections.ui.wizard

enum class WizardGoal { PERSONAL_COLLECTIONS, HOME_INVENTORY, WORK_INVENTORY }

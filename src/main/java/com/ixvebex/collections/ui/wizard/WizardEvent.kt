/*
 * A sealed hierarchy of wizard events; its one event requests template-selection navigation.
 */
package com.ixvebex.collections.ui.wizard

sealed class WizardEvent {
    data object NavigateToTemplateSelection : WizardEvent()
}

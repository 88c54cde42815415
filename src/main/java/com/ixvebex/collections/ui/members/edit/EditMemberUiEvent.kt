/*
 * Events for EditMemberEventCollector: a string-resource snackbar, a raw-text error snackbar, or
 * back navigation.
 */
package com.ixvebex.collections.ui.members.edit

sealed class EditMemberUiEvent {
    data class ShowSnackbar(val messageRes: Int) : EditMemberUiEvent()
    data class ShowError(val message: String) : EditMemberUiEvent()
    data object NavigateBack : EditMemberUiEvent()
}

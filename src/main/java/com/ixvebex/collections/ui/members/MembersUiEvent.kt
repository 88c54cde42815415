/*
 * Events for the members screen: an error with message text, or a snackbar with an Int message
 * resource.
 */
package com.ixvebex.collections.ui.members

sealed class MembersUiEvent {
    data class ShowError(val message: String) : MembersUiEvent()
    data class ShowSnackbar(val messageRes: Int) : MembersUiEvent()
}

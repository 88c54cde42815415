/*
 * One-shot signals from the invite view model: error text, navigation to a member, or a snackbar
 * resource.
 */
package com.ixvebex.collections.ui.members.invite

sealed class InviteMemberUiEvent {
    data class ShowError(val message: String) : InviteMemberUiEvent()
    data class NavigateToEditMember(val memberId: String) : InviteMemberUiEvent()
    data class ShowSnackbar(val messageRes: Int) : InviteMemberUiEvent()
}

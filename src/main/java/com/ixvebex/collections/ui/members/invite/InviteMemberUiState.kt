/*
 * Immutable invite form state; the defaults describe an empty, idle form with no errors.
 */
package com.ixvebex.collections.ui.members.invite

data class InviteMemberUiState(
    val email: String = "",
    val alias: String = "",
    val emailError: String? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)

/*
 * Holds one immutable snapshot of the members screen, starting as loading with no members, no role
 * info, no error and the context menu hidden.
 */
package com.ixvebex.collections.ui.members

import com.ixvebex.collections.core.data.model.Member

data class MembersUiState(
    val isLoading: Boolean = true,
    val members: List<Member> = emptyList(),
    val memberRoleInfo: Map<String, MemberRoleInfo> = emptyMap(),
    val hasTeam3Subscription: Boolean = false,
    val error: String? = null,
    val contextMenuState: MemberContextMenuState = MemberContextMenuState.Hidden
)

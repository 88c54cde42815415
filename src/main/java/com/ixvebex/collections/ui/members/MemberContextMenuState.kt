/*
 * Records whether a member's context menu is hidden or shown, and for which member.
 */
package com.ixvebex.collections.ui.members

import com.ixvebex.collections.core.data.model.Member

sealed class MemberContextMenuState {
    data object Hidden : MemberContextMenuState()
    data class Visible(val member: Member) : MemberContextMenuState()
}

/*
 * Drives the members screen by loading members, each member's collection roles and the
 * subscription flag into one state object, and by deleting the member chosen in the context menu.
 * State lives in a StateFlow that is replaced through copy, while one-off messages travel through
 * a channel exposed as a flow. showContextMenu must run before deleteMember, because deletion
 * reads its target from the visible menu. A successful delete reloads the list.
 */
package com.ixvebex.collections.ui.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.model.membership.Membership
import com.ixvebex.collections.core.data.usecases.members.DeleteMemberUseCase
import com.ixvebex.collections.core.data.usecases.members.GetMembersUseCase
import com.ixvebex.collections.core.data.usecases.membership.GetUserMembershipsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasTeam3SubscriptionUseCase

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MembersViewModel(
    private val getMembersUseCase: GetMembersUseCase,
    private val deleteMemberUseCase: DeleteMemberUseCase,
    private val getUserMembershipsUseCase: GetUserMembershipsUseCase,
    private val hasTeam3SubscriptionUseCase: HasTeam3SubscriptionUseCase
) : ViewModel() {

    /**
     * Every change goes through updateUiState, so observers always receive a complete replacement
     * object.
     */
    private val _uiState = MutableStateFlow(MembersUiState())
    val uiState: StateFlow<MembersUiState> = _uiState.asStateFlow()

    /**
     * A Channel created with default capacity has no buffer, so send suspends until a collector
     * takes the event. receiveAsFlow gives each event to only one collector.
     */
    private val _uiEvent = Channel<MembersUiEvent>()
    val uiEvent: Flow<MembersUiEvent> = _uiEvent.receiveAsFlow()

    /**
     * Applies the lambda, usually a copy call, to the current state and publishes the object it
     * returns.
     */
    private fun updateUiState(update: MembersUiState.() -> MembersUiState) {
        _uiState.value = _uiState.value.update()
    }

    private fun updateContextMenuState(newState: MemberContextMenuState) {
        updateUiState { copy(contextMenuState = newState) }
    }

    fun loadMembers() {
        viewModelScope.launch {
            // Clears any earlier error, so a retry shows loading instead of the old message.
            updateUiState { copy(isLoading = true, error = null) }

            when (val result = getMembersUseCase()) {
                is Result.Success -> {
                    val members = result.data
                    // Role lookup makes one memberships request per member before the subscription
                    // check runs, so loading stays true until all of them finish.
                    val memberRoleInfo = createMemberRoleInfo(members)
                    val hasTeam3 = when (val subscriptionResult = hasTeam3SubscriptionUseCase()) {
                        is Result.Success -> subscriptionResult.data
                        is Result.Error -> false // Default to false if we can't determine
                    }
                    updateUiState {
                        copy(
                            isLoading = false,
                            members = members,
                            memberRoleInfo = memberRoleInfo,
                            hasTeam3Subscription = hasTeam3,
                            error = null
                        )
                    }
                }

                is Result.Error -> {
                    // Members and role info from an earlier successful load are kept; only the
                    // loading flag and the error change.
                    updateUiState {
                        copy(
                            isLoading = false,
                            error = result.exception.message ?: "Failed to load members"
                        )
                    }
                }
            }
        }
    }

    fun showContextMenu(member: Member) {
        updateContextMenuState(
            MemberContextMenuState.Visible(member = member)
        )
    }

    fun hideContextMenu() {
        updateContextMenuState(MemberContextMenuState.Hidden)
    }

    fun deleteMember(userId: String) {
        viewModelScope.launch {
            // The member to delete is read from the visible context menu. If the menu is hidden,
            // the call only hides it and returns.
            val currentMenuState = _uiState.value.contextMenuState
            if (currentMenuState !is MemberContextMenuState.Visible) {
                hideContextMenu()
                return@launch
            }

            when (val result = deleteMemberUseCase(currentMenuState.member.id)) {
                is Result.Success -> {
                    // This waits until the screen collects the event. loadMembers then starts its
                    // own coroutine, so the menu is hidden without waiting for the reload.
                    _uiEvent.send(
                        MembersUiEvent.ShowSnackbar(R.string.member_delete_success)
                    )
                    // Refresh the list
                    loadMembers()
                }

                is Result.Error -> {
                    // On failure the list is not reloaded, but the menu is still hidden below.
                    _uiEvent.send(
                        MembersUiEvent.ShowError(
                            result.exception.message
                                ?: "Failed to delete member"
                        )
                    )
                }
            }

            // Hide the context menu after operation
            hideContextMenu()
        }
    }

    fun retryLoadMembers() {
        loadMembers()
    }

    /**
     * Keyed by member.id but fetched by member.userId, one request after another. For example,
     * three members where the second fetch fails give a map with two entries, so lookups can miss.
     */
    private suspend fun createMemberRoleInfo(members: List<Member>): Map<String, MemberRoleInfo> {
        val roleInfoMap = mutableMapOf<String, MemberRoleInfo>()

        members.forEach { member ->
            // Fetch memberships for this member
            when (val membershipsResult = getUserMembershipsUseCase(member.userId)) {
                is Result.Success -> {
                    val roleInfo = createRoleInfo(membershipsResult.data)
                    roleInfoMap[member.id] = roleInfo
                }

                is Result.Error -> {
                    // Members whose memberships can't be fetched are left out of the map
                }
            }
        }

        return roleInfoMap
    }

    private fun createRoleInfo(memberships: List<Membership>): MemberRoleInfo {
        // Keeps the memberships in order and turns a null collection name into an empty string. An
        // empty list gives role info with no collections.
        val collectionAccess = memberships.map { membership ->
            CollectionAccess(
                collectionName = membership.collectionName ?: "",
                role = membership.role
            )
        }

        return MemberRoleInfo(collections = collectionAccess)
    }
}

/*
 * Loads a member, that member's memberships and the caller's owned collections into one screen
 * state, lets the screen pick collections and roles, then saves the selection. All screen data
 * lives in one state flow that changes only through updateUiState. One-off outcomes, going back or
 * an error message, travel through a channel instead. Loading starts on creation and can be rerun
 * with refreshMemberships. updateMember needs the member from a finished load and sends an error
 * event instead of saving when there is none.
 */
package com.ixvebex.collections.ui.members.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.data.usecases.collections.GetOwnedCollectionsUseCase
import com.ixvebex.collections.core.data.usecases.members.GetMemberByIdUseCase
import com.ixvebex.collections.core.data.usecases.membership.GetUserMembershipsUseCase
import com.ixvebex.collections.core.data.usecases.membership.UpdateMembershipsUseCase
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class EditMemberViewModel(
    private val memberId: String,
    private val getOwnedCollectionsUseCase: GetOwnedCollectionsUseCase,
    private val getMemberByIdUseCase: GetMemberByIdUseCase,
    private val getUserMembershipsUseCase: GetUserMembershipsUseCase,
    private val updateMembershipsUseCase: UpdateMembershipsUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditMemberUiState())
    val uiState: StateFlow<EditMemberUiState> = _uiState.asStateFlow()

    /**
     * A default Channel has no buffer, so each send suspends until the screen collects it, and
     * receiveAsFlow hands each event to only one collector.
     */
    private val _uiEvent = Channel<EditMemberUiEvent>()
    val uiEvent: Flow<EditMemberUiEvent> = _uiEvent.receiveAsFlow()

    init {
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            // Clearing the error here means a refresh removes the message from a failed earlier
            // load before retrying.
            updateUiState { copy(isLoading = true, error = null) }

            // Collections are fetched in parallel with the member details and memberships
            val collectionsDeferred = async { getOwnedCollectionsUseCase() }

            // The member lookup runs while the collections request is already in flight. If it
            // fails, the collections result is never awaited or shown.
            val memberResult = getMemberByIdUseCase(memberId)
            if (memberResult is Result.Success) {
                val member = memberResult.data
                updateUiState { copy(member = member) }

                // Memberships are looked up by the member's userId, not by the memberId this
                // screen was opened with.
                val membershipsResult = getUserMembershipsUseCase(member!!.userId)
                val collectionsResult = collectionsDeferred.await()

                // Branch order decides the message: if both requests fail, the collections error
                // is the one shown.
                when {
                    collectionsResult is Result.Success && membershipsResult is Result.Success -> {
                        updateUiState {
                            copy(
                                collections = collectionsResult.data,
                                selectedCollections = membershipsResult.data.associate { it.collectionId to it.role },
                                isLoading = false,
                                error = null
                            )
                        }
                    }

                    collectionsResult is Result.Error -> {
                        updateUiState {
                            copy(
                                isLoading = false,
                                error = collectionsResult.exception.message
                                    ?: "Failed to load collections"
                            )
                        }
                    }

                    membershipsResult is Result.Error -> {
                        val currentCollections =
                            if (collectionsResult is Result.Success) collectionsResult.data else emptyList()
                        updateUiState {
                            copy(
                                collections = currentCollections,
                                isLoading = false,
                                error = membershipsResult.exception.message
                                    ?: "Failed to load member memberships"
                            )
                        }
                    }
                }
            } else if (memberResult is Result.Error) {
                updateUiState {
                    copy(
                        isLoading = false,
                        error = memberResult.exception.message ?: "Failed to load member details"
                    )
                }
            }
        }
    }

    /**
     * Selecting a collection always starts it at EDITOR, and unselecting drops its role. So a
     * collection set to VIEWER, toggled off and on again, comes back as EDITOR.
     */
    fun toggleCollectionWithRole(collectionId: String) {
        updateUiState {
            val newSelected = selectedCollections.toMutableMap()
            if (newSelected.containsKey(collectionId)) {
                newSelected.remove(collectionId)
            } else {
                newSelected[collectionId] = Role.EDITOR
            }
            copy(selectedCollections = newSelected)
        }
    }

    /**
     * Also selects the collection if it was not selected yet, since the map entry is written
     * either way.
     */
    fun updateCollectionRole(collectionId: String, role: Role) {
        updateUiState {
            val newSelected = selectedCollections.toMutableMap()
            newSelected[collectionId] = role
            copy(selectedCollections = newSelected)
        }
    }

    fun refreshMemberships() {
        loadData()
    }

    fun updateMember() {
        // The state is read before the coroutine starts, so selections changed while the save is
        // running are not part of this request.
        val currentState = _uiState.value
        val member = currentState.member
        if (member == null) {
            viewModelScope.launch {
                _uiEvent.send(EditMemberUiEvent.ShowError("Member information not available"))
            }
            return
        }

        viewModelScope.launch {
            updateUiState { copy(isLoading = true) }

            val result = updateMembershipsUseCase(
                member.userId,
                member.email,
                currentState.selectedCollections
            )

            if (result is Result.Success) {
                // isLoading is cleared before the event is sent, because send waits for a
                // collector and would otherwise leave the spinner on until then.
                updateUiState { copy(isLoading = false) }
                _uiEvent.send(EditMemberUiEvent.NavigateBack)
            } else if (result is Result.Error) {
                updateUiState { copy(isLoading = false) }
                _uiEvent.send(
                    EditMemberUiEvent.ShowError(result.exception.message ?: "Failed to update member")
                )
            }
        }
    }

    private fun updateUiState(update: EditMemberUiState.() -> EditMemberUiState) {
        // Replaces the whole state with the changed copy. StateFlow skips values equal to the
        // current one, so an update that changes nothing does not reach collectors.
        _uiState.value = _uiState.value.update()
    }
}

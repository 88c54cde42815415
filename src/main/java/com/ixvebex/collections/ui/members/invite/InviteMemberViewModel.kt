/*
 * Holds the invite form state and runs the invite request. Input updates pass through
 * updateUiState into a StateFlow that the screen observes. inviteMember checks the email first and
 * only then calls the use case inside viewModelScope. Results come back as state changes plus
 * one-shot events sent over a Channel, so each event reaches a single collector.
 */
package com.ixvebex.collections.ui.members.invite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.R
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.usecases.members.InviteMemberUseCase
import com.ixvebex.collections.core.utils.EmailValidator
import com.ixvebex.collections.core.utils.ValidationResult
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class InviteMemberViewModel(
    private val inviteMemberUseCase: InviteMemberUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(InviteMemberUiState())
    val uiState: StateFlow<InviteMemberUiState> = _uiState.asStateFlow()

    /**
     * A default Channel is rendezvous, so send suspends until the screen collects; events wait
     * instead of being dropped while no collector is active.
     */
    private val _uiEvent = Channel<InviteMemberUiEvent>()
    val uiEvent: Flow<InviteMemberUiEvent> = _uiEvent.receiveAsFlow()

    fun updateEmail(email: String) {
        val trimmed = email.trim()
        // An existing email error is cleared once the trimmed input is non-empty. Clearing the
        // field keeps it: "  " trims to "" and the old error stays.
        updateUiState { it.copy(email = trimmed, emailError = if (trimmed.isNotEmpty()) null else it.emailError) }
    }

    fun updateAlias(alias: String) {
        updateUiState { it.copy(alias = alias) }
    }

    fun inviteMember() {
        // The request uses this snapshot, not whatever the user types while it runs.
        val state = _uiState.value
        if (!validateAndUpdateErrors(state)) return

        viewModelScope.launch {
            // isLoading is reset only in the error branch; on success it stays true while the
            // events are sent.
            updateUiState { it.copy(isLoading = true, error = null) }

            // A blank alias is sent as no alias at all
            val result = inviteMemberUseCase(
                state.email,
                state.alias.trim().takeIf { it.isNotBlank() }
            )

            when (result) {
                is Result.Success -> {
                    // The snackbar goes first, and the rendezvous channel makes the navigation
                    // send wait until it is collected.
                    _uiEvent.send(InviteMemberUiEvent.ShowSnackbar(R.string.member_invite_sent))
                    _uiEvent.send(InviteMemberUiEvent.NavigateToEditMember(result.data.id))
                }

                is Result.Error -> {
                    val errorMessage = result.exception.message
                    updateUiState {
                        it.copy(
                            isLoading = false,
                            error = errorMessage ?: getString(R.string.error_generic)
                        )
                    }
                    // The same text is kept in state and also sent as a one-shot event.
                    _uiEvent.send(InviteMemberUiEvent.ShowError(errorMessage ?: getString(R.string.error_generic)))
                }
            }
        }
    }

    private fun validateAndUpdateErrors(state: InviteMemberUiState): Boolean {
        // Only the email is checked; the alias is optional and never validated.
        val emailError = when (val validation = EmailValidator.validate(state.email)) {
            is ValidationResult.Invalid -> getString(validation.error.messageRes)
            is ValidationResult.Valid -> null
        }

        if (emailError != null) {
            // Returning false stops inviteMember before anything is launched, and isLoading is
            // left unchanged.
            updateUiState { it.copy(emailError = emailError) }
            return false
        }

        return true
    }

    private fun updateUiState(update: (InviteMemberUiState) -> InviteMemberUiState) {
        // Every state change in this class goes through here, building the next state from the
        // current value.
        _uiState.value = update(_uiState.value)
    }
}

/*
 * Renders the invite-member form and connects it to InviteMemberViewModel. The entry composable
 * collects uiState for rendering and, in one coroutine, consumes uiEvent to navigate, show a
 * snackbar or show a toast. The content composable receives only state and callbacks, so the
 * previews can drive it with hand-built InviteMemberUiState values. Field edits go straight to
 * updateEmail and updateAlias, and the button calls inviteMember. While isLoading is true, both
 * fields and the button are disabled.
 */
package com.ixvebex.collections.ui.members.invite

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.AppOutlinedTextField
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.EditMemberNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Composable principal do flow de convite de membro.
 *
 * Responsabilidades:
 * - ViewModel obtido via DI
 * - Estado do ViewModel coletado via collectAsState
 * - One-shot events (navegacao, snackbar) tratados pelo handler de eventos
 * - Delega renderizacao a InviteMemberScreenContent
 */
@Composable
fun InviteMemberScreen() {
    val context = LocalContext.current
    // The factory lambda runs only when the current ViewModelStoreOwner holds no
    // InviteMemberViewModel yet. Because of that, recomposition and configuration changes reuse
    // the same instance and its state.
    val viewModel = viewModel<InviteMemberViewModel> { DI.provideInviteMemberViewModel() }
    // Each new uiState value triggers recomposition of the content below with the latest email,
    // alias, emailError and isLoading.
    val uiState by viewModel.uiState.collectAsState()
    val navStore = LocalNavBackStackStore.current

    // Snackbar host for one-shot feedback
    val snackbarHostState = remember { SnackbarHostState() }

    // Handle one-shot events
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once when the screen enters composition and is
        // cancelled when it leaves. Events are handled one at a time, so a handler that suspends
        // holds back the next event until it returns.
        viewModel.uiEvent.collect { event ->
            when (event) {
                is InviteMemberUiEvent.NavigateToEditMember -> {
                    // The back step runs before the push, and the edit screen is opened with the
                    // memberId carried by the event.
                    navStore.navigateBack()
                    navStore.navigate(EditMemberNavKey(event.memberId))
                }
                is InviteMemberUiEvent.ShowError -> {
                    // ShowError already carries a ready String, unlike ShowSnackbar, which carries
                    // a resource id. showSnackbar suspends until the snackbar is dismissed or
                    // times out, and the collector waits for it.
                    snackbarHostState.showSnackbar(event.message)
                }
                is InviteMemberUiEvent.ShowSnackbar -> {
                    // The resource is resolved through the Context because stringResource can only
                    // be called from composition, not from this coroutine.
                    // A toast stays up over the edit screen opened next; this screen's showSnackbar
                    // would hold the collector, and so that navigation, until it is dismissed.
                    val message = context.getString(event.messageRes)
                    // The toast is shown through the Context rather than through this composition,
                    // so it is not removed when navigation replaces the screen.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // The method references are bound to this view model instance. The content composable never
    // sees the view model, which lets the previews call it with no-op lambdas.
    InviteMemberScreenContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = { navStore.navigateBack() },
        onEmailChange = viewModel::updateEmail,
        onAliasChange = viewModel::updateAlias,
        onInviteClick = viewModel::inviteMember
    )
}

/**
 * Composable stateless que renderiza o conteudo da tela.
 *
 * Estrutura:
 * - Scaffold com BasicTopAppBar
 * - LazyColumn scrollavel com:
 *   - Secao de informacao sobre convites
 *   - Campo de email
 *   - Campo de apelido/alias (opcional)
 *   - Mensagens de erro de validacao
 *   - Botao "Enviar convite"
 */
@Composable
private fun InviteMemberScreenContent(
    uiState: InviteMemberUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onEmailChange: (String) -> Unit,
    onAliasChange: (String) -> Unit,
    onInviteClick: () -> Unit,
) {
    // Back handling is always enabled and goes to the same onBackClick as the top bar's back
    // button, so both paths leave the screen the same way.
    AppBackPressHandler(enabled = true, onBack = onBackClick)

    // The snackbarHost shows snackbars from the same SnackbarHostState that the event collector
    // posts ShowError messages to. That shared state is the only link between the two.
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.invite_member_send),
                showBackButton = true,
                onBackClick = onBackClick
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Every row, including the spacers, is a fixed item. Because of this, the vertical
            // gaps come from Spacer items rather than from an arrangement. The list lets the form
            // scroll when the keyboard takes up space.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp)
            ) {
                // Information section
                item {
                    InformationCard()
                }

                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }

                // Email field
                item {
                    // The field is disabled while isLoading is true, so the email cannot be edited
                    // while an invite is in flight.
                    EmailInputSection(
                        email = uiState.email,
                        emailError = uiState.emailError,
                        onEmailChange = onEmailChange,
                        enabled = !uiState.isLoading
                    )
                }

                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Alias (optional) field
                item {
                    // The alias section takes no error parameter, so this screen shows no
                    // validation message for the alias.
                    AliasInputSection(
                        alias = uiState.alias,
                        onAliasChange = onAliasChange,
                        enabled = !uiState.isLoading
                    )
                }

                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }

                // Invite button
                item {
                    // The button is enabled only when not loading and the email is non-empty. For
                    // example, an email of "" keeps it disabled, while "a" enables it. Format
                    // checking is left to inviteMember and is reported back through emailError. A
                    // whitespace-only email also counts as non-empty here.
                    Button(
                        onClick = onInviteClick,
                        enabled = !uiState.isLoading && uiState.email.isNotEmpty(),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // While loading, a spinner replaces the label. Because the button is also
                        // disabled, repeated taps cannot call inviteMember again until isLoading
                        // clears.
                        if (uiState.isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.padding(4.dp)
                            )
                        } else {
                            Text(stringResource(R.string.invite_member_send))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card with information about member invitations.
 */
@Composable
private fun InformationCard() {
    // The primaryContainer background is paired with onPrimaryContainer text so the colours come
    // from the same theme role pair.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    ) {
        // The card reuses the members_empty_message text rather than a string of its own.
        Text(
            text = stringResource(R.string.members_empty_message),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
        )
    }
}

/**
 * Email input section with label and text field.
 */
@Composable
private fun EmailInputSection(
    email: String,
    emailError: String?,
    onEmailChange: (String) -> Unit,
    enabled: Boolean
) {
    Column {
        Text(
            text = stringResource(R.string.auth_email_label),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Both isError and supportingText come from emailError. When it is null, the field has no
        // error styling and the supporting slot is null. When it is a string, the field shows the
        // error state with that string below it. The let returns a composable lambda, which is why
        // the braces are nested.
        AppOutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            isError = emailError != null,
            supportingText = emailError?.let { { Text(it) } },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
    }
}

/**
 * Alias (optional) input section with label and text field.
 */
@Composable
private fun AliasInputSection(
    alias: String,
    onAliasChange: (String) -> Unit,
    enabled: Boolean
) {
    Column {
        Text(
            text = stringResource(R.string.invite_member_alias_label),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Unlike the email field, this one sets no keyboardOptions, so the default text keyboard
        // is used, and it takes no isError.
        AppOutlinedTextField(
            value = alias,
            onValueChange = onAliasChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            singleLine = true
        )
    }
}

// ============================================================================
// PREVIEWS
// ============================================================================

@Preview(name = "InviteMemberScreen - Light")
@Composable
private fun InviteMemberScreenPreview() {
    // The default state has an empty email, so this preview shows the invite button disabled and
    // both fields enabled.
    AppTheme {
        InviteMemberScreenContent(
            uiState = InviteMemberUiState(),
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            onEmailChange = {},
            onAliasChange = {},
            onInviteClick = {}
        )
    }
}


@Preview(name = "InviteMemberScreen - With Data")
@Composable
private fun InviteMemberScreenWithDataPreview() {
    // A non-empty email with isLoading false shows the invite button enabled.
    AppTheme {
        InviteMemberScreenContent(
            uiState = InviteMemberUiState(
                email = "member@example.com",
                alias = "John Family"
            ),
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            onEmailChange = {},
            onAliasChange = {},
            onInviteClick = {}
        )
    }
}


@Preview(name = "InviteMemberScreen - Loading")
@Composable
private fun InviteMemberScreenLoadingPreview() {
    // With isLoading true, both fields are disabled and the button shows the spinner instead of
    // its label.
    AppTheme {
        InviteMemberScreenContent(
            uiState = InviteMemberUiState(isLoading = true),
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            onEmailChange = {},
            onAliasChange = {},
            onInviteClick = {}
        )
    }
}


@Preview(name = "InviteMemberScreen - With Error")
@Composable
private fun InviteMemberScreenWithErrorPreview() {
    // This preview shows the error text under the email field. Because "invalid-email" is
    // non-empty, the button stays enabled even with emailError set.
    AppTheme {
        InviteMemberScreenContent(
            uiState = InviteMemberUiState(
                email = "invalid-email",
                emailError = "Email inválido"
            ),
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            onEmailChange = {},
            onAliasChange = {},
            onInviteClick = {}
        )
    }
}

/*
 * Shows a team's members and routes member actions. MembersScreen gets MembersViewModel, collects
 * its uiState and its one-off uiEvent stream, and passes navigation and view-model calls as
 * callbacks to the stateless MembersScreenContent. MembersScreenContent shows one of four views:
 * loading, an error with retry, an empty state, or a list of member cards. It also shows a delete
 * context menu while contextMenuState is Visible. Adding a member opens the invite screen only
 * when hasTeam3Subscription is true; otherwise a local flag shows a restriction sheet whose
 * upgrade action opens the paywall.
 */
package com.ixvebex.collections.ui.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ContextMenuDialog
import com.ixvebex.collections.core.components.ContextMenuItem
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.EditMemberNavKey
import com.ixvebex.collections.core.navigation.InviteMemberNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.core.restrictions.RestrictionType
import com.ixvebex.collections.core.theme.AppTheme

/**
 * Owns the state that belongs only to this screen (snackbar host, sheet state, restriction flag).
 * It turns user actions into back-stack navigation or MembersViewModel calls, so the content
 * composable never touches either directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MembersScreen() {
    val context = LocalContext.current
    val store = LocalNavBackStackStore.current
    // The factory lambda runs only when the current ViewModelStoreOwner has no MembersViewModel
    // yet, so recomposition reuses the same instance and its state.
    val membersViewModel: MembersViewModel = viewModel { DI.provideMembersViewModel() }
    // Each new uiState emission recomposes this function and feeds the new value to
    // MembersScreenContent.
    val uiState by membersViewModel.uiState.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }
    // With skipPartiallyExpanded set, the restriction sheet opens straight to its fully expanded
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This uses plain remember, so the flag resets to false if the composition is recreated, for
    // example on a configuration change.
    var showRestriction by remember { mutableStateOf(false) }

    // Log screen enter event
    LaunchedEffect(Unit) {
        // A Unit key runs this once each time the screen enters composition, not on every
        // recomposition.
        AppAnalytics.signal("members_screen_enter")
    }

    // Load members on init
    LaunchedEffect(Unit) {
        // This runs once per entry into composition. The retry button goes through
        // retryLoadMembers, not this effect.
        membersViewModel.loadMembers()
    }

    // Handle UI events
    LaunchedEffect(Unit) {
        // collect suspends for as long as the screen is composed. showSnackbar suspends until the
        // snackbar is dismissed, so events are handled one at a time and a later event waits for
        // the current snackbar.
        membersViewModel.uiEvent.collect { event ->
            when (event) {
                is MembersUiEvent.ShowError -> {
                    snackbarHostState.showSnackbar(event.message)
                }
                is MembersUiEvent.ShowSnackbar -> {
                    // The event carries only a string resource id, so the text is resolved here
                    // with the composition's Context.
                    val message = context.getString(event.messageRes)
                    snackbarHostState.showSnackbar(message)
                }
            }
        }
    }

    MembersScreenContent(
        state = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = { store.navigateBack() },
        onAddClick = {
            if (uiState.hasTeam3Subscription) {
                // uiState is read when the click happens, so the subscription check uses the
                // latest emitted state.
                store.navigate(InviteMemberNavKey)
            } else {
                // No view-model call is made here; the restriction sheet is driven purely by local
                // UI state.
                showRestriction = true
            }
        },
        onRetryClick = { membersViewModel.retryLoadMembers() },
        onMemberClick = { member -> store.navigate(EditMemberNavKey(member.id)) },
        onMemberLongClick = { member -> membersViewModel.showContextMenu(member) },
        onContextMenuDismiss = { membersViewModel.hideContextMenu() },
        onDeleteMember = { userId -> membersViewModel.deleteMember(userId) }
    )

    // The sheet exists in composition only while the flag is true. Both dismiss and upgrade clear
    // the flag, and upgrade clears it before navigating.
    if (showRestriction) {
        RestrictionBottomSheet(
            sheetState = sheetState,
            onDismiss = { showRestriction = false },
            onUpgradeClick = {
                showRestriction = false
                store.navigate(PaywallNavKey(RestrictionType.Members))
            },
            restrictionType = RestrictionType.Members
        )
    }
}

/**
 * Takes all data from state and reports every action through callbacks, which is what lets the
 * preview render it with fixed sample data and no-op handlers.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MembersScreenContent(
    state: MembersUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onAddClick: () -> Unit,
    onRetryClick: () -> Unit,
    onMemberClick: (Member) -> Unit,
    onMemberLongClick: (Member) -> Unit,
    onContextMenuDismiss: () -> Unit,
    onDeleteMember: (String) -> Unit
) {
    // System back presses go to the same onBackClick as the toolbar back button.
    AppBackPressHandler(
        enabled = true,
        onBack = onBackClick
    )

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.members_title),
                showBackButton = true,
                onBackClick = onBackClick
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            // Only show FAB if team has fewer than 2 members
            if (state.members.size < 2) {
                // The size check ignores isLoading and error, so the button also shows beside the
                // spinner or the error message whenever members has fewer than two entries. For
                // example, one member shows the button and two hide it.
                FloatingActionButton(
                    onClick = onAddClick,
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Icon(Icons.Rounded.PersonAdd, contentDescription = stringResource(R.string.invite_member_send))
                }
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Branch order sets priority: if isLoading is true the spinner wins even when error is
            // set, and an error wins over an empty list.
            when {
                state.isLoading -> {
                    LoadingIndicator()
                }
                state.error != null -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = state.error,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(16.dp)
                        )
                        // Retry only calls back to the view model; this view stays until the new
                        // state clears error.
                        TextButton(onClick = onRetryClick) {
                            Text(stringResource(R.string.action_retry))
                        }
                    }
                }
                // Reached only when not loading and no error is set, so an empty list here means a
                // successful load with no members.
                state.members.isEmpty() -> {
                    EmptyState(
                        message = stringResource(R.string.members_empty_message),
                        icon = Icons.Rounded.People
                    )
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keys are member ids, so cards keep their identity when items are removed
                        // or reordered. LazyColumn rejects duplicate keys, so ids must be unique
                        // within the list.
                        items(
                            items = state.members,
                            key = { it.id }
                        ) { member ->
                            MemberCard(
                                member = member,
                                info = state.memberRoleInfo[member.id],
                                onClick = { onMemberClick(member) },
                                onLongClick = { onMemberLongClick(member) }
                            )
                        }
                    }
                }
            }
        }
    }

    // Context menu dialog
    when (val menuState = state.contextMenuState) {
        is MemberContextMenuState.Visible -> {
            // stringResource is composable, so it is resolved here rather than inside the onClick
            // lambda.
            val deleteText = stringResource(R.string.action_delete)
            // Delete passes member.userId, while the card click navigates with member.id. Closing
            // the menu after delete is left to whatever state the view model emits.
            ContextMenuDialog(
                onDismiss = onContextMenuDismiss,
                items = listOf(
                    ContextMenuItem(
                        text = deleteText,
                        onClick = { onDeleteMember(menuState.member.userId) },
                        textColor = MaterialTheme.colorScheme.error
                    )
                )
            )
        }
        is MemberContextMenuState.Hidden -> {}
    }
}

/**
 * With two sample members the add button is hidden (size 2 is not below 2), so
 * hasTeam3Subscription has no visible effect in this preview.
 */
@Preview(showBackground = true)
@Composable
private fun MembersScreenPreview() {
    // The second member has a null alias to show how a card renders without one. Fields not passed
    // to MembersUiState keep their defaults.
    val sampleMembers = listOf(
        Member(
            id = "member1",
            ownerId = "owner1",
            userId = "user1",
            email = "member1@example.com",
            alias = "John Doe",
            createdAt = "2024-01-15"
        ),
        Member(
            id = "member2",
            ownerId = "owner1",
            userId = "user2",
            email = "member2@example.com",
            alias = null,
            createdAt = "2024-01-16"
        )
    )

    // AppTheme supplies the MaterialTheme color scheme that the button, error text and menu colors
    // read.
    AppTheme {
        MembersScreenContent(
            state = MembersUiState(
                isLoading = false,
                members = sampleMembers,
                hasTeam3Subscription = true,
                error = null
            ),
            snackbarHostState = SnackbarHostState(),
            onBackClick = {},
            onAddClick = {},
            onRetryClick = {},
            onMemberClick = {},
            onMemberLongClick = {},
            onContextMenuDismiss = {},
            onDeleteMember = {}
        )
    }
}

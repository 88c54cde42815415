/*
 * Renders the screen for changing which collections a member can reach and with which role.
 * EditMemberScreen gets the view model for the given member id, collects its state flow and its
 * one-off events, and passes plain state and view model methods to stateless content composables.
 * Checking a box, picking a role, refreshing or saving calls back into the view model, which
 * publishes a new state that recomposes the list. The only state kept in the UI is whether each
 * row's role menu is open. A preview draws the same content from fixed sample data.
 */
package com.ixvebex.collections.ui.members.edit

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.R
import com.ixvebex.collections.core.components.AppDropdownMenu
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.theme.AppTheme

@Composable
private fun getMemberDisplayName(member: Member?): String {
    return member?.alias?.takeIf { it.isNotBlank() } ?: member?.email ?: stringResource(R.string.edit_member_title)
}

/**
 * Composable screen for editing an existing member's access to collections.
 *
 * Displays a list of collections with checkboxes.
 * Selected collections are checked and display a role dropdown (Viewer or Editor).
 * Handles loading, error, and success states via [EditMemberViewModel].
 */
@Composable
fun EditMemberScreen(memberId: String) {
    // Read here because CompositionLocals can only be read during composition, not inside the
    // LaunchedEffect coroutine that later hands them to the event collector.
    val context = LocalContext.current
    val navigationStore = LocalNavBackStackStore.current
    // The initializer runs only when no view model of this type exists yet in the current
    // ViewModelStoreOwner. After that the same instance is returned across recompositions and
    // configuration changes, so memberId is read only at creation.
    val viewModel: EditMemberViewModel = viewModel { DI.provideEditMemberViewModel(memberId) }
    // Each new value emitted by the view model's state flow triggers recomposition of everything
    // that reads uiState below.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the same host, and any snackbar it is showing or queuing, survives
    // recomposition and stays shared with the event collector.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so events are collected once for as long as the screen is composed.
    // showSnackbar suspends until the snackbar is dismissed, so later events wait their turn.
    // NavigateBack leaves the screen instead of showing anything.
    LaunchedEffect(Unit) {
        viewModel.uiEvent.collect(EditMemberEventCollector(snackbarHostState, context, navigationStore))
    }

    // Only plain values and callbacks go down from here, which lets the preview drive the same
    // content without a view model.
    EditMemberScreenContent(
        state = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = { navigationStore.navigateBack() },
        onCollectionToggle = viewModel::toggleCollectionWithRole,
        onRoleChange = viewModel::updateCollectionRole,
        onSaveClick = viewModel::updateMember,
        onRefresh = viewModel::refreshMemberships,
    )
}

/**
 * Stateless layout of the screen. Every change the user makes leaves through a callback, and what
 * is shown depends only on the state passed in.
 */
@Composable
private fun EditMemberScreenContent(
    state: EditMemberUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onCollectionToggle: (String) -> Unit,
    onRoleChange: (String, Role) -> Unit,
    onSaveClick: () -> Unit,
    onRefresh: () -> Unit,
) {
    // The Scaffold provides the slots for the top bar and the snackbar host. Its inner padding is
    // applied to the Box so the list does not sit under the top bar.
    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = getMemberDisplayName(state.member),
                showBackButton = true,
                onBackClick = onBackClick,
                actions = {
                    // Saving is only offered once loading has finished
                    if (!state.isLoading) {
                        // Triggers updateMember. Success arrives as NavigateBack, which navigates
                        // back; failure arrives as ShowError, which shows a snackbar.
                        IconButton(onClick = onSaveClick) {
                            Icon(
                                imageVector = Icons.Rounded.Check,
                                contentDescription = stringResource(R.string.action_save)
                            )
                        }
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The LazyColumn supplies scrolling. The whole collections section is a single item,
            // so all collection rows are composed together rather than lazily one by one.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item {
                    // enabled is the inverse of isLoading. Because the loading branch below is
                    // checked first, the error and list branches only appear while enabled is
                    // true.
                    CollectionsSection(
                        isLoading = state.isLoading,
                        collections = state.collections,
                        error = state.error,
                        selectedCollections = state.selectedCollections,
                        onCollectionToggle = onCollectionToggle,
                        onRoleChange = onRoleChange,
                        onRefresh = onRefresh,
                        enabled = !state.isLoading
                    )
                }
            }
        }
    }
}

@Composable
private fun CollectionsSection(
    isLoading: Boolean,
    collections: List<Collection>,
    error: String?,
    selectedCollections: Map<String, Role>,
    onCollectionToggle: (String) -> Unit,
    onRoleChange: (String, Role) -> Unit,
    onRefresh: () -> Unit,
    enabled: Boolean,
) {
    // Header, spacer, then exactly one of four bodies chosen by the when below.
    Column(modifier = Modifier) {
        Text(
            text = stringResource(R.string.add_member_collections_label),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Branch order sets priority: loading beats error, and error beats an empty list. For
        // example, isLoading true with an error set shows only the spinner, and an error with a
        // non-empty list hides the list.
        when {
            isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator()
                }
            }
            // The message text comes straight from state.error, so whatever string the view model
            // stores is shown as is.
            error != null -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = error,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(16.dp)
                    )
                    // Calls refreshMemberships on the view model, which is expected to move the
                    // state back through loading.
                    TextButton(onClick = onRefresh, enabled = enabled) {
                        Text("Refresh")
                    }
                }
            }
            // Reached only when not loading and no error is set.
            collections.isEmpty() -> {
                Text(
                    text = stringResource(R.string.add_member_no_collections),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            else -> {
                // One card per collection, in list order. A row counts as selected when the
                // collection id is a key in selectedCollections.
                collections.forEach { collection ->
                    val isSelected = selectedCollections.containsKey(collection.id)
                    val currentRole = selectedCollections[collection.id] ?: Role.EDITOR
                    // Each row keeps its own menu-open flag, so opening one row's role menu does
                    // not open the others.
                    var showRoleMenu by remember { mutableStateOf(false) }

                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onCheckedChange ignores the new checked value and passes only the
                            // id. The view model decides whether this adds or removes the
                            // collection and which role a newly added one gets.
                            Checkbox(
                                checked = isSelected,
                                onCheckedChange = {
                                    if (enabled) {
                                        onCollectionToggle(collection.id)
                                    }
                                },
                                enabled = enabled
                            )
                            // weight(1f) lets the name take the remaining width, pushing the role
                            // button to the end of the row. Long names then wrap instead of
                            // squeezing the button.
                            Text(
                                text = collection.name,
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .weight(1f),
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            // Unselected rows show no role control, so a role can only be changed
                            // on a collection that is already granted.
                            if (isSelected) {
                                // The Box anchors the dropdown to the role button so the menu
                                // opens at the button's position.
                                Box {
                                    TextButton(
                                        onClick = {
                                            if (enabled) {
                                                showRoleMenu = true
                                            }
                                        },
                                        enabled = enabled
                                    ) {
                                        // Shows the current role. Both whens over Role here are
                                        // exhaustive expressions, so adding a Role constant will
                                        // not compile until each gets a label.
                                        Text(
                                            text = when (currentRole) {
                                                Role.VIEWER -> stringResource(R.string.member_role_viewer)
                                                Role.EDITOR -> stringResource(R.string.member_role_editor)
                                            },
                                            style = MaterialTheme.typography.bodyMedium.copy(
                                                fontWeight = FontWeight.Bold
                                            )
                                        )
                                        Icon(
                                            imageVector = Icons.Rounded.KeyboardArrowDown,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .padding(start = 4.dp)
                                                .size(24.dp)
                                        )
                                    }
                                    // The menu closes either on an outside tap through
                                    // onDismissRequest or after a choice in the item click below.
                                    AppDropdownMenu(
                                        expanded = showRoleMenu,
                                        onDismissRequest = { showRoleMenu = false }
                                    ) {
                                        // One menu item per Role constant, in declaration order.
                                        // Picking an item sends the collection id and the chosen
                                        // role to updateCollectionRole, even if that role is
                                        // already the current one.
                                        Role.entries.forEach { role ->
                                            DropdownMenuItem(
                                                text = {
                                                    Text(
                                                        when (role) {
                                                            Role.VIEWER -> stringResource(R.string.member_role_viewer)
                                                            Role.EDITOR -> stringResource(R.string.member_role_editor)
                                                        }
                                                    )
                                                },
                                                onClick = {
                                                    onRoleChange(collection.id, role)
                                                    showRoleMenu = false
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Two previews of the same content, one in the default light mode and one with night mode on.
 */
@Preview(name = "Edit Member Light", showBackground = true)
@Preview(name = "Edit Member Dark", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
@Composable
private fun EditMemberScreenPreview() {
    // The first name is long so the preview shows how wrapping and the weighted text behave next
    // to the role button.
    val sampleCollections = listOf(
        Collection(
            id = "1",
            userId = "user1",
            name = "My First Collection long text long text",
            createdAt = "2024-01-15",
            updatedAt = "2024-01-15",
            color = null,
            emoji = null
        ),
        Collection(
            id = "2",
            userId = "user1",
            name = "Photo Collection",
            createdAt = "2024-01-16",
            updatedAt = "2024-01-16",
            color = null,
            emoji = null
        )
    )
    // Alias is non-blank, so the preview title shows the alias rather than the email.
    val member = Member(
        id = "member1",
        ownerId = "owner1",
        userId = "user1",
        email = "john.doe@example.com",
        alias = "John Doe",
        createdAt = "2024-01-15"
    )
    AppTheme {
        // Only collection "1" is selected as Editor. The first row therefore shows a checked box
        // and an Editor button, and the second row shows an unchecked box with no role control.
        val state = EditMemberUiState(
            isLoading = false,
            member = member,
            collections = sampleCollections,
            selectedCollections = mapOf("1" to Role.EDITOR),
            error = null
        )
        val snackbarHostState = SnackbarHostState()

        // All callbacks are no-ops, so the preview shows a static snapshot, and clicking in it
        // changes nothing.
        EditMemberScreenContent(
            state = state,
            snackbarHostState = snackbarHostState,
            onBackClick = {},
            onCollectionToggle = {},
            onRoleChange = { _, _ -> },
            onSaveClick = {},
            onRefresh = {}
        )
    }
}

/*
 * Shows the user's collections on the home screen and connects the layout to the view model, the
 * auth state and the navigation back stack. HomeScreen collects the state flows and builds
 * remembered callbacks that close the drawer, push navigation keys or call view model methods. It
 * passes them to HomeScreenContent, which picks loading, error, empty or grid content from
 * HomeUiState. Three effects run beside the layout: an immediate in-app update flow whenever
 * update info arrives, a reload each time the home key becomes the top of the back stack, and one
 * collection of UI events for the life of the composition. Dialogs, the context menu and the
 * restriction sheet are all driven by HomeUiState fields, so opening or closing them goes through
 * view model calls rather than local state.
 */
package com.ixvebex.collections.ui.home

import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.components.AppBackPressHandler
import com.ixvebex.collections.core.components.BasicTopAppBar
import com.ixvebex.collections.core.components.ConfirmDialog
import com.ixvebex.collections.core.components.ContextMenuDialog
import com.ixvebex.collections.core.components.ContextMenuItem
import com.ixvebex.collections.core.components.EmptyState
import com.ixvebex.collections.core.components.LoadingIndicator
import com.ixvebex.collections.core.components.NavigationDrawer
import com.ixvebex.collections.core.components.RestrictionBottomSheet
import com.ixvebex.collections.core.components.WhatsNewDialog
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.membership.EffectiveRole
import com.ixvebex.collections.core.data.model.membership.Role
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.AboutNavKey
import com.ixvebex.collections.core.navigation.CollectionEditorNavKey
import com.ixvebex.collections.core.navigation.DebugNavKey
import com.ixvebex.collections.core.navigation.HomeNavKey
import com.ixvebex.collections.core.navigation.ItemsNavKey
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.MembersNavKey
import com.ixvebex.collections.core.navigation.PaywallNavKey
import com.ixvebex.collections.core.navigation.SettingsNavKey
import com.ixvebex.collections.core.navigation.TemplateSelectionNavKey
import com.ixvebex.collections.core.theme.AppTheme
import com.ixvebex.collections.core.utils.openEmailClient
import com.ixvebex.collections.core.utils.showToast
import kotlinx.coroutines.launch

/**
 * Home screen showing list of collections.
 */
@Composable
fun HomeScreen() {
    val context = LocalContext.current
    // The same store is used for navigation calls, for the back stack observed below and for the
    // UI event collector, so every navigation path goes through one back stack.
    val backStack = LocalNavBackStackStore.current
    // The DI factory runs only when the owning ViewModelStore has no HomeViewModel yet, so the
    // instance and its flows survive recomposition and configuration changes.
    val homeViewModel: HomeViewModel = viewModel { DI.provideHomeViewModel() }

    val uiState by homeViewModel.uiState.collectAsState()
    // Auth state comes from AuthManager directly rather than from the view model, and is used only
    // to fill the drawer's user details.
    val authState by AuthManager.authState.collectAsState()
    val appUpdateInfo by homeViewModel.appUpdateInfo.collectAsState()
    // Pro status only changes what the drawer shows; collection limits for non-Pro users are
    // checked through the view model when adding.
    val isPro by homeViewModel.isPro.collectAsState()

    // Remembered so snackbars shown by the event collector survive recomposition; the same
    // instance is handed to the Scaffold's SnackbarHost.
    val snackbarHostState = remember { SnackbarHostState() }

    // Drawer state
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Drawer open and close are suspend calls, so every callback that moves the drawer launches
    // them in this composition-bound scope.
    val scope = rememberCoroutineScope()
    val currentBackStack by backStack.backStack.collectAsState()
    // The update flow needs a launcher registered during composition; its result callback is
    // empty, so the outcome of the update screen is not acted on here.
    val appUpdateActivityLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) {}

    // Keyed on the update info, so it restarts whenever the view model publishes a new value; a
    // null value does nothing because of the safe-call run.
    LaunchedEffect(appUpdateInfo) {
        appUpdateInfo?.run {
            try {
                AppAnalytics.signal("in_app_update_started")
                // A new update manager is created for each non-null info value and used only to
                // start this one flow.
                val appUpdateManager = AppUpdateManagerFactory.create(context)
                appUpdateManager.startUpdateFlowForResult(
                    this,
                    appUpdateActivityLauncher,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                )
            } catch (e: Exception) {
                // A failure to start the flow is only printed; the user sees nothing, and
                // execution still falls through to clearing the info.
                e.printStackTrace()
            }
            // Runs after both success and failure, so a given update info value triggers at most
            // one start attempt.
            homeViewModel.clearAppUpdateInfo()
        }
    }

    // Restarts on every back stack change but reloads only when HomeNavKey is the top entry, for
    // example after popping back from the editor with a stack of [Home, Editor] becoming [Home].
    LaunchedEffect(currentBackStack) {
        if (currentBackStack.lastOrNull() is HomeNavKey) {
            homeViewModel.loadCollections()
        }
    }

    // Subscribe to UI events from ViewModel
    LaunchedEffect(Unit) {
        // Collection is tied to the Unit key, so it starts once and stops only when HomeScreen
        // leaves the composition; events emitted while no collector is active are not handled
        // here.
        homeViewModel.uiEvent.collect(
            HomeEventCollector<Unit>(
                snackbarHostState = snackbarHostState,
                context = context,
                navigationController = backStack,
            ),
        )
    }

    // Extract user info from auth state
    val userEmail = when (val state = authState) {
        is AuthState.Authenticated -> state.user.email
        else -> null
    }
    // Any state other than Authenticated counts as anonymous, while the email falls back to null,
    // so the drawer gets anonymous-style details before sign-in completes.
    val isAnonymousUser = when (val state = authState) {
        is AuthState.Authenticated -> state.user.isAnonymous
        else -> true
    }

    // Back is handled in a fixed order: an open drawer is closed first, then a stack with more
    // than one entry is popped, and only a single-entry stack such as [Home] finishes the
    // activity.
    val handleBackPress: () -> Unit = remember(drawerState, scope, backStack, context) {
        {
            // Checks currentValue, so a drawer that is still animating open counts as closed until
            // the animation settles.
            if (drawerState.currentValue == DrawerValue.Open) {
                scope.launch { drawerState.close() }
            } else if (backStack.backStack.value.size > 1) {
                backStack.navigateBack()
            } else {
                (context as? ComponentActivity)?.finish()
            }
        }
    }
    // Registers the handler above so system back follows drawer, stack, exit order instead of the
    // default behaviour.
    AppBackPressHandler(onBack = handleBackPress)

    // Used by the restriction sheet, which is not shown inside the open drawer, so this path does
    // not close the drawer.
    val onUpgradeClick = remember(backStack) {
        { backStack.navigate(PaywallNavKey()) }
    }
    // Sign-out only calls the view model; any navigation that follows has to come from auth state
    // or UI events.
    val onSignOutClick = remember(homeViewModel) {
        { homeViewModel.signOut() }
    }
    // The drawer close is launched but not awaited, so navigation happens at once while the drawer
    // animates shut; this same pattern repeats in the drawer callbacks below.
    val onDebugClick = remember(scope, backStack, drawerState) {
        {
            scope.launch { drawerState.close() }
            backStack.navigate(DebugNavKey)
        }
    }
    val onMembersClick = remember(scope, backStack, drawerState) {
        {
            scope.launch { drawerState.close() }
            backStack.navigate(MembersNavKey)
        }
    }
    val onSettingsClick = remember(scope, backStack, drawerState) {
        {
            scope.launch { drawerState.close() }
            backStack.navigate(SettingsNavKey)
        }
    }
    val onFeedbackClick = remember(scope, context, drawerState) {
        {
            scope.launch { drawerState.close() }
            // The app name is read from resources on each click and passed to the email helper.
            val appName = context.getString(R.string.app_name)
            context.openEmailClient(appName)
        }
    }
    val onAboutClick = remember(scope, backStack, drawerState) {
        {
            scope.launch { drawerState.close() }
            backStack.navigate(AboutNavKey)
        }
    }
    // Same destination as onUpgradeClick but also closes the drawer, because this one is triggered
    // from inside it.
    val onUpgradeFromDrawerClick = remember(scope, backStack, drawerState) {
        {
            scope.launch { drawerState.close() }
            backStack.navigate(PaywallNavKey())
        }
    }

    NavigationDrawer(
        drawerState = drawerState,
        userEmail = userEmail,
        isUserAnonymous = isAnonymousUser,
        isPro = isPro,
        onSignOutClick = onSignOutClick,
        onDebugClick = onDebugClick,
        onMembersClick = onMembersClick,
        onSettingsClick = onSettingsClick,
        onUpgradeClick = onUpgradeFromDrawerClick,
        onContactClick = onFeedbackClick,
        onAboutClick = onAboutClick,
        content = {
            val onSyncBannerUpgradeClick = remember(backStack) {
                { backStack.navigate(PaywallNavKey()) }
            }
            val onAddClick = remember(homeViewModel, backStack) {
                {
                    // The analytics signal is sent before the limit check, so it is recorded even
                    // when the limit stops creation.
                    AppAnalytics.signal("create_new_collection")
                    // Navigation to template selection happens only if checkCollectionLimit
                    // invokes the callback it is given.
                    homeViewModel.checkCollectionLimit { backStack.navigate(TemplateSelectionNavKey) }
                }
            }
            val onRetryClick = remember(homeViewModel) {
                { homeViewModel.loadCollections() }
            }
            val onMenuClick: () -> Unit = remember(scope, drawerState) {
                {
                    // Opening the drawer suspends until the animation ends, so it runs in the
                    // composition scope.
                    scope.launch {
                        drawerState.open()
                    }
                }
            }
            val onCollectionClick = remember(backStack) {
                { collection: Collection ->
                    backStack.navigate(
                        ItemsNavKey(
                            collectionId = collection.id,
                            collectionName = collection.name,
                        ),
                    )
                }
            }
            val onCollectionLongClick = remember(homeViewModel) {
                { collection: Collection ->
                    homeViewModel.showContextMenu(collection)
                }
            }
            val onDismiss = remember(homeViewModel) {
                { homeViewModel.hideDialog() }
            }
            val onDeleteConfirm = remember(homeViewModel) {
                {
                    // The trailing Unit makes the lambda type () -> Unit regardless of what
                    // handleDeleteConfirm returns, matching the onDeleteConfirm parameter.
                    homeViewModel.handleDeleteConfirm()
                    Unit
                }
            }
            val onWhatsNewDismiss = remember(homeViewModel) {
                { homeViewModel.dismissWhatsNewDialog() }
            }
            val onContextMenuDismiss = remember(homeViewModel) {
                { homeViewModel.hideContextMenu() }
            }
            val onEditClick = remember(backStack) {
                { collection: Collection ->
                    backStack.navigate(CollectionEditorNavKey(collectionId = collection.id))
                }
            }
            val onDeleteClick = remember(homeViewModel) {
                { collectionId: String ->
                    homeViewModel.deleteCollection(collectionId)
                }
            }
            val onEditPermissionDenied = remember(context) {
                {
                    // Edit and delete denials show the same permission message as a toast, not a
                    // snackbar.
                    val msg = context.getString(R.string.error_permission_denied)
                    context.showToast(msg)
                }
            }
            val onDeletePermissionDenied = remember(context) {
                {
                    val msg = context.getString(R.string.error_permission_denied)
                    context.showToast(msg)
                }
            }
            val canEditCollection = remember(homeViewModel) {
                { collectionId: String, _: String ->
                    homeViewModel.canEditCollection(collectionId)
                }
            }
            val canDeleteCollection = remember(homeViewModel) {
                { collectionId: String, _: String ->
                    homeViewModel.canDeleteCollection(collectionId)
                }
            }
            val onRestrictionDismiss = remember(homeViewModel) {
                { homeViewModel.dismissRestrictionSheet() }
            }

            HomeScreenContent(
                uiState = uiState,
                snackbarHostState = snackbarHostState,
                showSyncOffBanner = uiState.showSyncOffBanner,
                onSyncBannerUpgradeClick = onSyncBannerUpgradeClick,
                onSyncBannerDismiss = homeViewModel::dismissSyncBanner,
                onAddClick = onAddClick,
                onRetryClick = onRetryClick,
                onMenuClick = onMenuClick,
                onCollectionClick = onCollectionClick,
                onCollectionLongClick = onCollectionLongClick,
                onDialogDismiss = onDismiss,
                onDeleteConfirm = onDeleteConfirm,
                onWhatsNewDismiss = onWhatsNewDismiss,
                onContextMenuDismiss = onContextMenuDismiss,
                onEditCollection = onEditClick,
                onDeleteCollection = onDeleteClick,
                onEditPermissionDenied = onEditPermissionDenied,
                onDeletePermissionDenied = onDeletePermissionDenied,
                onRestrictionDismiss = onRestrictionDismiss,
                onUpgradeClick = onUpgradeClick,
                canEditCollection = canEditCollection,
                canDeleteCollection = canDeleteCollection,
            )
        },
    )
}

/**
 * The grid always uses two fixed columns regardless of screen width.
 */
private const val GRID_COLUMNS = 2

/**
 * Stateless layout apart from scroll and sheet state: every change goes through the callbacks. The
 * two defaulted callbacks let the preview omit restriction handling.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeScreenContent(
    uiState: HomeUiState,
    snackbarHostState: SnackbarHostState,
    showSyncOffBanner: Boolean,
    onSyncBannerUpgradeClick: () -> Unit,
    onSyncBannerDismiss: () -> Unit,
    onAddClick: () -> Unit,
    onRetryClick: () -> Unit,
    onMenuClick: () -> Unit,
    onCollectionClick: (Collection) -> Unit,
    onCollectionLongClick: (Collection) -> Unit,
    onDialogDismiss: () -> Unit,
    onDeleteConfirm: () -> Unit,
    onWhatsNewDismiss: () -> Unit,
    onContextMenuDismiss: () -> Unit,
    onEditCollection: (Collection) -> Unit,
    onDeleteCollection: (String) -> Unit,
    onEditPermissionDenied: () -> Unit,
    onDeletePermissionDenied: () -> Unit,
    canEditCollection: (collectionId: String, ownerUserId: String) -> Boolean,
    canDeleteCollection: (collectionId: String, ownerUserId: String) -> Boolean,
    onRestrictionDismiss: () -> Unit = {},
    onUpgradeClick: () -> Unit = {},
) {
    // Pinned behaviour keeps the top bar in place; it is linked to the grid through
    // nestedScrollConnection so the bar can react to grid scrolling, such as a colour change.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // Skipping the partially expanded state makes the restriction sheet open straight to full
    // height.
    val restrictionSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Banner strings are resolved here in the composable scope and reused inside the bottom bar
    // slot.
    val closeText = stringResource(R.string.close)
    val upgradeText = stringResource(R.string.upgrade)
    val syncOffBannerText = stringResource(R.string.cloud_sync_off_banner)

    Scaffold(
        topBar = {
            BasicTopAppBar(
                title = stringResource(R.string.collections_title),
                showNavigationIcon = true,
                onNavigationClick = onMenuClick,
                scrollBehavior = scrollBehavior,
            )
        },
        bottomBar = {
            if (showSyncOffBanner) {
                // The banner is the Scaffold bottom bar, so its height is included in the content
                // padding and grid items are not hidden behind it; navigationBarsPadding keeps it
                // above the system navigation bar.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    // The row is laid out as close button, flexible text, then upgrade button.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp, end = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The close button is shrunk to 40dp to keep the banner compact.
                        IconButton(
                            onClick = onSyncBannerDismiss,
                            modifier = Modifier.size(40.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = closeText,
                                tint = MaterialTheme.colorScheme.onSecondaryContainer,
                            )
                        }
                        // weight(1f) gives the text all width left after the two buttons, so long
                        // text wraps instead of pushing the buttons off screen.
                        Text(
                            text = syncOffBannerText,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Upgrade from the banner goes to the paywall without hiding the banner.
                        TextButton(onClick = onSyncBannerUpgradeClick) {
                            Text(upgradeText)
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onAddClick,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ) {
                // No content description is set, so screen readers get no label for the add
                // button.
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null,
                )
            }
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            // Branch order sets precedence: loading beats error, and error beats the list. For
            // example, isLoading true with a non-null error shows only the spinner, and an error
            // with old collections still loaded shows only the error.
            when {
                uiState.collectionsState.isLoading -> {
                    LoadingIndicator()
                }
                uiState.collectionsState.error != null -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The error string from the state is shown as is, centred, with a retry
                        // button below it.
                        Text(
                            text = uiState.collectionsState.error,
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.error,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        )
                        // Retry calls loadCollections, the same call the back stack effect uses.
                        TextButton(onClick = onRetryClick) {
                            Text(stringResource(R.string.action_retry), fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // Reached only when not loading and with no error, so an empty list here means the
                // user has no collections.
                uiState.collectionsState.collections.isEmpty() -> {
                    EmptyState(
                        message = stringResource(R.string.collections_empty_message),
                        icon = ImageVector.vectorResource(R.drawable.outline_cards_star_24),
                    )
                }
                else -> {
                    // Read once so the count, keys and item lookups all use the same list
                    // instance.
                    val collections = uiState.collectionsState.collections
                    LazyVerticalGrid(
                        columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(
                            GRID_COLUMNS,
                        ),
                        modifier = Modifier
                            .fillMaxSize()
                            .nestedScroll(scrollBehavior.nestedScrollConnection),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Items are keyed by collection id so item state follows a collection when
                        // the list is reordered; ids must be unique, since the lazy grid rejects
                        // duplicate keys.
                        items(
                            count = collections.size,
                            key = { index -> collections[index].id },
                        ) { index ->
                            HomeCollectionItem(
                                collection = collections[index],
                                uiState = uiState,
                                onCollectionClick = onCollectionClick,
                                onCollectionLongClick = onCollectionLongClick,
                            )
                        }
                    }
                }
            }
        }
    }

    // Dialogs
    when (val dialogState = uiState.dialogState) {
        is DialogState.Hidden -> {
            // No dialog
        }

        is DialogState.DeleteConfirmation -> {
            // Show delete confirmation dialog
            ConfirmDialog(
                visible = true,
                title = stringResource(R.string.collection_delete_confirmation_title),
                message = stringResource(R.string.collection_delete_confirmation_message),
                confirmText = stringResource(R.string.action_delete),
                onConfirm = onDeleteConfirm,
                onDismiss = onDialogDismiss,
            )
        }

        is DialogState.WhatsNew -> {
            // Show What's New dialog
            WhatsNewDialog(
                version = dialogState.version,
                onDismiss = onWhatsNewDismiss,
            )
        }
    }

    // Context menu dialog for long press actions
    when (val contextMenuState = uiState.contextMenuState) {
        is ContextMenuState.Hidden -> {
            // No context menu
        }

        is ContextMenuState.Visible -> {
            // The collection is taken from the context menu state, so the menu acts on the item
            // that was long-pressed even if the list changes.
            val collection = contextMenuState.collection
            // In HomeScreen these checks ignore the owner id and ask the view model by collection
            // id alone; they are evaluated on each recomposition while the menu is visible.
            val canEdit = canEditCollection(collection.id, collection.userId)
            val canDelete = canDeleteCollection(collection.id, collection.userId)

            // Both actions are always listed; a missing permission is reported at click time
            // through the denial callbacks rather than by hiding the item.
            ContextMenuDialog(
                onDismiss = onContextMenuDismiss,
                items = buildList {
                    // The remember keys include the permission flag and the collection, so the
                    // click lambda is rebuilt when either changes and never uses a stale value.
                    add(
                        ContextMenuItem(
                            text = stringResource(R.string.action_edit),
                            onClick = remember(onEditCollection, canEdit, collection, onEditPermissionDenied) {
                                {
                                    // With permission, HomeScreen's handler navigates to the
                                    // editor with this collection's id; this lambda does not
                                    // dismiss the context menu itself.
                                    if (canEdit) {
                                        onEditCollection(collection)
                                    } else {
                                        // Without permission, HomeScreen shows the permission
                                        // denied toast and the menu stays as it is.
                                        onEditPermissionDenied()
                                    }
                                }
                            },
                        ),
                    )
                    add(
                        ContextMenuItem(
                            text = stringResource(R.string.action_delete),
                            onClick = remember(canDelete, onDeleteCollection, collection, onDeletePermissionDenied) {
                                {
                                    // Delete uses the same pattern as edit, but passes only the
                                    // collection id to the view model.
                                    if (canDelete) {
                                        onDeleteCollection(collection.id)
                                    } else {
                                        onDeletePermissionDenied()
                                    }
                                }
                            },
                            textColor = MaterialTheme.colorScheme.error,
                        ),
                    )
                },
            )
        }
    }

    // Restriction bottom sheet for freemium limits
    if (uiState.restrictionType != null) {
        // Dismissing before navigating clears the restriction state first, so the sheet is not
        // still requested when the paywall opens.
        val onRestrictionSheetUpgradeClick = remember(onRestrictionDismiss, onUpgradeClick) {
            {
                onRestrictionDismiss()
                onUpgradeClick()
            }
        }
        // The sheet is shown whenever restrictionType is non-null; its value is not passed on, so
        // every restriction type gets the same sheet.
        RestrictionBottomSheet(
            sheetState = restrictionSheetState,
            onDismiss = onRestrictionDismiss,
            onUpgradeClick = onRestrictionSheetUpgradeClick,
        )
    }
}

/**
 * Preview of the grid with the sync banner visible, using sample data and no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
private fun HomeScreenPreview() {
    // Four sample collections cover a normal item, an empty one, a long name with no emoji and a
    // large item count.
    val previewCollections = listOf(
        Collection(
            id = "1",
            userId = "user1",
            name = "My Electronics Collection",
            emoji = "🎬",
            createdAt = "2024-01-15",
            updatedAt = "2024-01-15",
            itemCount = 24L,
            color = null,
        ),
        Collection(
            id = "2",
            userId = "user1",
            name = "Empty Collection",
            emoji = "📚",
            createdAt = "2024-01-16",
            updatedAt = "2024-01-16",
            itemCount = 0L,
            color = null,
        ),
        Collection(
            id = "3",
            userId = "user1",
            name = "Shared Photo Collection with Long Name Long name",
            emoji = null,
            createdAt = "2024-01-17",
            updatedAt = "2024-01-17",
            itemCount = 1L,
            color = null,
        ),
        Collection(
            id = "4",
            userId = "user1",
            name = "Large Collection",
            emoji = "📦",
            createdAt = "2024-01-18",
            updatedAt = "2024-01-18",
            itemCount = 157L,
            color = null,
        ),
    )

    AppTheme {
        // The roles map is keyed by the same ids as the sample collections, so each card can look
        // up its role; here they are owner, editor member, viewer member and owner.
        val previewState = HomeUiState(
            collectionsState = CollectionsState(
                isLoading = false,
                collections = previewCollections,
                collectionRoles = mapOf(
                    "1" to EffectiveRole.Owner,
                    "2" to EffectiveRole.Member(
                        Role.EDITOR,
                    ),
                    "3" to EffectiveRole.Member(
                        Role.VIEWER,
                    ),
                    "4" to EffectiveRole.Owner,
                ),
                error = null,
            ),
            dialogState = DialogState.Hidden,
            contextMenuState = ContextMenuState.Hidden,
        )

        // Both permission checks return true, so context menu actions in the preview never take
        // the denial path.
        HomeScreenContent(
            uiState = previewState,
            snackbarHostState = SnackbarHostState(),
            showSyncOffBanner = true,
            onSyncBannerUpgradeClick = {},
            onSyncBannerDismiss = {},
            onAddClick = {},
            onRetryClick = {},
            onMenuClick = {},
            onCollectionClick = {},
            onCollectionLongClick = {},
            onDialogDismiss = {},
            onDeleteConfirm = {},
            onWhatsNewDismiss = {},
            onContextMenuDismiss = {},
            onEditCollection = {},
            onDeleteCollection = {},
            onEditPermissionDenied = {},
            onDeletePermissionDenied = {},
            canEditCollection = { _, _ -> true },
            canDeleteCollection = { _, _ -> true },
        )
    }
}

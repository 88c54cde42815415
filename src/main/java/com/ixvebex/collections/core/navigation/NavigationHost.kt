package com.ixvebex.collections.core.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.SaveableStateHolderNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.ixvebex.collections.ui.collectioneditor.CollectionEditorScreen
import com.ixvebex.collections.ui.export.ExportScreen
import com.ixvebex.collections.ui.foldereditor.FolderEditorScreen
import com.ixvebex.collections.ui.folderpicker.FolderPickerScreen
import com.ixvebex.collections.ui.import_.ImportScreen

/**
 * Wraps a screen in a Surface that uses [MaterialTheme.colorScheme.surface]
 * as its background color and a small shadow elevation, so it stands out
 * above the screen below it.
 */
@Composable
private fun ElevatedScreen(content: @Composable () -> Unit) {
    // The opaque surface color hides the still screen underneath while this one slides over it,
    // and the 2 dp shadow marks its moving edge.
    Surface(
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp
    ) {
        content()
    }
}

@Composable
fun NavigationHost(
    modifier: Modifier = Modifier
) {
    // The store is the single owner of the back stack. System back and each screen's `onBack` both
    // go through `navigateBack()`.
    val store = LocalNavBackStackStore.current
    // Collected as state, so every push or pop on the store recomposes NavDisplay with the new
    // stack.
    val backStack by store.backStack.collectAsState()

    // The holder keeps each entry's saved UI state for as long as that entry is on the back stack.
    val saveableStateHolder = rememberSaveableStateHolder()
    // Gives each back stack entry its own ViewModel store, so ViewModels are scoped per entry and
    // not shared between screens.
    val viewModelDecorator = rememberViewModelStoreNavEntryDecorator()

    // On push, the new screen slides in from its full width (`{ it }`) over 400 ms while the old
    // one stays still. On pop, the top screen slides back out to the right while the one below
    // appears without animation.
    NavDisplay(
        backStack = backStack,
        modifier = modifier,
        entryDecorators = listOf(
            SaveableStateHolderNavEntryDecorator(saveableStateHolder),
            viewModelDecorator
        ),
        onBack = { store.navigateBack() },
        transitionSpec = {
            slideInHorizontally(tween(400)) { it } togetherWith ExitTransition.None
        },
        popTransitionSpec = {
            EnterTransition.None togetherWith slideOutHorizontally(tween(400)) { it }
        },
        entryProvider = entryProvider {
            // Each entry is matched by key type, so every key class pushed onto the store needs an
            // entry here.
            entry<SplashNavKey> {
                SplashScreen()
            }
            entry<HomeNavKey> {
                HomeScreen()
            }
            entry<TemplateSelectionNavKey> {
                TemplateSelectionScreen()
            }
            // Entries that read `dest` pass the key's fields as screen arguments. They are wrapped
            // in `ElevatedScreen` so they draw above the screen they cover.
            entry<CollectionEditorNavKey> { dest ->
                ElevatedScreen {
                    CollectionEditorScreen(
                        collectionId = dest.collectionId,
                        onBack = { store.navigateBack() }
                    )
                }
            }
            entry<FolderEditorNavKey> { dest ->
                ElevatedScreen {
                    FolderEditorScreen(
                        collectionId = dest.collectionId,
                        parentFolderId = dest.parentFolderId,
                        folderId = dest.folderId,
                        onBack = { store.navigateBack() }
                    )
                }
            }
            entry<FolderPickerNavKey> { dest ->
                ElevatedScreen {
                    FolderPickerScreen(
                        collectionId = dest.collectionId,
                        currentFolderId = dest.currentFolderId,
                        excludedFolderIds = dest.excludedFolderIds,
                        moveType = dest.moveType,
                        onBack = { store.navigateBack() }
                    )
                }
            }
            entry<AuthNavKey> {
                AuthScreen()
            }
            entry<EmailAuthNavKey> {
                EmailAuthScreen()
            }
            entry<SyncNavKey> {
                SyncScreen()
            }
            entry<ItemsNavKey> {
                ItemsScreen()
            }
            entry<FieldsNavKey> {
                FieldsScreen()
            }
            entry<ImportNavKey> { dest ->
                ElevatedScreen {
                    ImportScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                        onBack = { store.navigateBack() }
                    )
                }
            }
            entry<ExportNavKey> { dest ->
                ElevatedScreen {
                    ExportScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                        onBack = { store.navigateBack() }
                    )
                }
            }
            entry<FieldEditNavKey> {
                FieldEditScreen()
            }
            entry<NewItemNavKey> {
                NewItemScreen()
            }
            entry<EditItemNavKey> {
                EditItemScreen()
            }
            entry<ItemDetailsNavKey> {
                ItemDetailsScreen()
            }
            entry<NewOptionNavKey> {
                NewOptionScreen()
            }
            entry<EditOptionNavKey> {
                EditOptionScreen()
            }
            entry<DebugNavKey> {
                DebugScreen()
            }
            entry<DebugTableNavKey> {
                DebugTableScreen()
            }
            entry<MembersNavKey> {
                MembersScreen()
            }
            entry<InviteMemberNavKey> {
                InviteMemberScreen()
            }
            entry<EditMemberNavKey> {
                EditMemberScreen()
            }
            entry<SettingsNavKey> {
                SettingsScreen()
            }
            entry<GeneralSettingsNavKey> {
                GeneralSettingsScreen()
            }
            entry<BarcodeSettingsNavKey> {
                BarcodeSettingsScreen()
            }
            entry<AutoBackupNavKey> {
                AutoBackupScreen()
            }
            entry<ExportBackupNavKey> {
                ExportBackupScreen()
            }
            entry<ImportBackupNavKey> {
                ImportBackupScreen()
            }
            entry<ImageViewerNavKey> {
                ImageViewerScreen()
            }
            entry<SortItemsNavKey> {
                SortItemsScreen()
            }
            entry<GroupItemsNavKey> {
                GroupItemsScreen()
            }
            entry<ItemsViewNavKey> {
                ItemsViewScreen()
            }
            entry<FilterScreenNavKey> {
                FilterScreen()
            }
            entry<AboutNavKey> {
                AboutScreen()
            }
            entry<PaywallNavKey> {
                PaywallScreen()
            }
            entry<WizardNavKey> {
                WizardScreen()
            }
        }
    )
}

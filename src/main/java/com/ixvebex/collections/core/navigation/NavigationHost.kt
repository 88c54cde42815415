/*
 * Renders the app's navigation back stack as screens. NavigationHost reads the stack from the
 * store that LocalNavBackStackStore provides and passes it to NavDisplay. NavDisplay gives every
 * entry its own saved UI state and its own ViewModel store, then maps each key type to the screen
 * it shows. Most detail screens are wrapped in ElevatedScreen, so they are drawn over the screen
 * below them during the slide animations; top-level screens such as home, settings and auth are
 * drawn as they are. The system back action and the explicit onBackClick lambdas both call
 * store.navigateBack(), so the store stays the only code that changes the stack.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.SaveableStateHolderNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.debug.presentation.screens.DebugScreen
import com.ixvebex.collections.debug.presentation.screens.DebugTableScreen
import com.ixvebex.collections.ui.about.AboutScreen
import com.ixvebex.collections.ui.auth.AuthScreen
import com.ixvebex.collections.ui.auth.EmailAuthScreen
import com.ixvebex.collections.ui.autobackup.AutoBackupScreen
import com.ixvebex.collections.ui.backup.export.ExportBackupScreen
import com.ixvebex.collections.ui.backup.import_.ImportBackupScreen
import com.ixvebex.collections.ui.collectioneditor.CollectionEditorScreen
import com.ixvebex.collections.ui.export.ExportScreen
import com.ixvebex.collections.ui.field.FieldEditorScreen
import com.ixvebex.collections.ui.field.dropdown.DropdownEditorScreen
import com.ixvebex.collections.ui.fields.FieldsScreen
import com.ixvebex.collections.ui.filter.FilterScreen
import com.ixvebex.collections.ui.foldereditor.FolderEditorScreen
import com.ixvebex.collections.ui.folderpicker.FolderPickerScreen
import com.ixvebex.collections.ui.home.HomeScreen
import com.ixvebex.collections.ui.imageviewer.ImageViewerScreen
import com.ixvebex.collections.ui.import_.ImportScreen
import com.ixvebex.collections.ui.item.ItemScreen
import com.ixvebex.collections.ui.itemdetails.ItemDetailsScreen
import com.ixvebex.collections.ui.items.ItemsScreen
import com.ixvebex.collections.ui.items.group.GroupItemsScreen
import com.ixvebex.collections.ui.items.sort.SortItemsScreen
import com.ixvebex.collections.ui.items.view.ItemsViewScreen
import com.ixvebex.collections.ui.members.MembersScreen
import com.ixvebex.collections.ui.members.edit.EditMemberScreen
import com.ixvebex.collections.ui.members.invite.InviteMemberScreen
import com.ixvebex.collections.ui.paywall.PaywallScreen
import com.ixvebex.collections.ui.settings.SettingsScreen
import com.ixvebex.collections.ui.settings.general.GeneralSettingsScreen
import com.ixvebex.collections.ui.settings.scanner.ScannerPreferenceScreen
import com.ixvebex.collections.ui.splash.SplashScreen
import com.ixvebex.collections.ui.sync.SyncScreen
import com.ixvebex.collections.ui.templates.TemplateSelectionScreen
import com.ixvebex.collections.ui.wizard.WizardScreen

/**
 * Wraps a screen in a Surface that uses [MaterialTheme.colorScheme.surface]
 * as its background color and a small shadow elevation, so it stands out
 * above the screen below it.
 */
@Composable
private fun ElevatedScreen(content: @Composable () -> Unit) {
    Surface(
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp
    ) {
        // The content sits inside the Surface, so its opaque surface-colored background hides the
        // previous screen. That screen stays in place under the sliding one, because the push exit
        // and pop enter transitions are None.
        content()
    }
}

/**
 * Has no state of its own: what it shows depends only on the back stack in the store from
 * LocalNavBackStackStore, which must be provided higher in the composition.
 */
@Composable
fun NavigationHost(
    modifier: Modifier = Modifier
) {
    val store = LocalNavBackStackStore.current
    // Collecting the store's flow as state makes this composable recompose whenever the stack
    // changes. NavDisplay then shows the last key in the list as the current screen.
    val backStack by store.backStack.collectAsState()

    // One holder is remembered for the whole host. Each entry's rememberSaveable values are then
    // kept under that entry's key, so returning to a screen restores its state instead of starting
    // fresh.
    val saveableStateHolder = rememberSaveableStateHolder()
    // Gives each back stack entry its own ViewModelStore. A screen's ViewModels live as long as
    // its entry does and are not shared with other entries of the same type.
    val viewModelDecorator = rememberViewModelStoreNavEntryDecorator<AppNavKey>()

    // Decorators wrap entries in list order, and the saveable-state decorator is listed before the
    // ViewModel decorator. On push, the new screen starts one full width to the right and slides
    // to x = 0 over 400 ms. For example, on a 1080 px wide display it moves from 1080 to 0 while
    // the old screen does not move. On pop, the top screen slides from 0 back out to the right
    // edge and uncovers the unmoving screen below.
    NavDisplay(
        backStack = backStack,
        modifier = modifier,
        entryDecorators = listOf(
            SaveableStateHolderNavEntryDecorator<AppNavKey>(saveableStateHolder),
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
            // Each entry is chosen by the runtime type of the key on top of the stack. Keys
            // without fields, like this one, ignore the entry argument and show their screen full
            // size without ElevatedScreen.
            entry<SplashNavKey> {
                SplashScreen()
            }
            entry<HomeNavKey> {
                HomeScreen()
            }
            entry<TemplateSelectionNavKey> {
                TemplateSelectionScreen()
            }
            // Entries that need data read it from the key object dest. Arguments therefore come
            // from the typed key that was pushed, not from string routes. The back callback pops
            // through the store, the same way system back does.
            entry<CollectionEditorNavKey> { dest ->
                ElevatedScreen {
                    CollectionEditorScreen(
                        collectionId = dest.collectionId,
                        onBackClick = { store.navigateBack() }
                    )
                }
            }
            entry<FolderEditorNavKey> { dest ->
                ElevatedScreen {
                    FolderEditorScreen(
                        collectionId = dest.collectionId,
                        parentFolderId = dest.parentFolderId,
                        folderId = dest.folderId,
                        onBackClick = { store.navigateBack() }
                    )
                }
            }
            // The key's current folder, excluded folder ids and move type are passed through
            // unchanged; the picker screen decides how to use them.
            entry<FolderPickerNavKey> { dest ->
                ElevatedScreen {
                    FolderPickerScreen(
                        collectionId = dest.collectionId,
                        currentFolderId = dest.currentFolderId,
                        excludedFolderIds = dest.excludedFolderIds,
                        moveType = dest.moveType,
                        onBackClick = { store.navigateBack() }
                    )
                }
            }
            entry<AuthNavKey> {
                AuthScreen()
            }
            // One screen serves both sign-in and sign-up; the key's isSignUpMode flag picks the
            // mode.
            entry<EmailAuthNavKey> { dest ->
                ElevatedScreen {
                    EmailAuthScreen(isSignUpMode = dest.isSignUpMode)
                }
            }
            entry<SyncNavKey> {
                SyncScreen()
            }
            entry<ItemsNavKey> { dest ->
                ElevatedScreen {
                    ItemsScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                    )
                }
            }
            entry<FieldsNavKey> { dest ->
                ElevatedScreen {
                    FieldsScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                    )
                }
            }
            entry<ImportNavKey> { dest ->
                ElevatedScreen {
                    ImportScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                        onBackClick = { store.navigateBack() }
                    )
                }
            }
            entry<ExportNavKey> { dest ->
                ElevatedScreen {
                    ExportScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                        onBackClick = { store.navigateBack() }
                    )
                }
            }
            entry<FieldEditNavKey> { dest ->
                ElevatedScreen {
                    FieldEditorScreen(
                        fieldId = dest.fieldId,
                        fieldName = dest.fieldName,
                        collectionId = dest.collectionId,
                    )
                }
            }
            // New and edited items share ItemScreen. This entry passes the optional barcode,
            // source item and folder but no itemId. The edit entry below passes only itemId and
            // collectionId.
            entry<NewItemNavKey> { dest ->
                ElevatedScreen {
                    ItemScreen(
                        collectionId = dest.collectionId,
                        scannedBarcode = dest.scannedBarcode,
                        sourceItemId = dest.sourceItemId,
                        folderId = dest.folderId,
                    )
                }
            }
            entry<EditItemNavKey> { dest ->
                ElevatedScreen {
                    ItemScreen(
                        collectionId = dest.collectionId,
                        itemId = dest.itemId,
                    )
                }
            }
            entry<ItemDetailsNavKey> { dest ->
                ElevatedScreen {
                    ItemDetailsScreen(
                        itemId = dest.itemId,
                        collectionId = dest.collectionId,
                    )
                }
            }
            // Passing null as optionId makes the dropdown editor create an option. The
            // EditOptionNavKey entry below passes the key's optionId to edit an existing one.
            entry<NewOptionNavKey> { dest ->
                ElevatedScreen {
                    DropdownEditorScreen(
                        optionId = null,
                        fieldId = dest.fieldId,
                        collectionId = dest.collectionId,
                    )
                }
            }
            entry<EditOptionNavKey> { dest ->
                ElevatedScreen {
                    DropdownEditorScreen(
                        optionId = dest.optionId,
                        fieldId = dest.fieldId,
                        collectionId = dest.collectionId,
                    )
                }
            }
            entry<DebugNavKey> {
                DebugScreen()
            }
            // The debug table screen gets only the table name from its key.
            entry<DebugTableNavKey> { dest ->
                ElevatedScreen {
                    DebugTableScreen(tableName = dest.tableName)
                }
            }
            entry<MembersNavKey> {
                MembersScreen()
            }
            entry<InviteMemberNavKey> {
                InviteMemberScreen()
            }
            // Editing a member needs the member id from the key, while the members list and invite
            // screens take no arguments.
            entry<EditMemberNavKey> { dest ->
                ElevatedScreen {
                    EditMemberScreen(memberId = dest.memberId)
                }
            }
            entry<SettingsNavKey> {
                SettingsScreen()
            }
            entry<GeneralSettingsNavKey> {
                GeneralSettingsScreen()
            }
            entry<BarcodeSettingsNavKey> {
                ScannerPreferenceScreen()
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
            // The image viewer is shown full screen, without the elevated container.
            entry<ImageViewerNavKey> { dest ->
                val mediaStorageRepository = DI.mediaStorageRepository()
                // The lambda is remembered with the repository as key, so ImageViewerScreen gets
                // the same function instance across recompositions as long as DI returns the same
                // repository. URLs are looked up one path at a time when the viewer asks, not all
                // at once here.
                val getImageUrl = remember(mediaStorageRepository) {
                    { path: String -> mediaStorageRepository.getImageUrlSync(path) }
                }
                // Receives the list of paths and the index to open first from the key; it has no
                // back callback passed here.
                ImageViewerScreen(
                    imagePaths = dest.imagePaths,
                    initialImageIndex = dest.initialImageIndex,
                    getImageUrl = getImageUrl,
                )
            }
            // Sort, group, view and filter options are separate pushed screens for one collection,
            // each built from the collectionId in its key.
            entry<SortItemsNavKey> { dest ->
                ElevatedScreen {
                    SortItemsScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                    )
                }
            }
            entry<GroupItemsNavKey> { dest ->
                ElevatedScreen {
                    GroupItemsScreen(collectionId = dest.collectionId)
                }
            }
            entry<ItemsViewNavKey> { dest ->
                ElevatedScreen {
                    ItemsViewScreen(collectionId = dest.collectionId)
                }
            }
            entry<FilterScreenNavKey> { dest ->
                ElevatedScreen {
                    // The initial filter is always a new default FilterState, whatever the key
                    // holds. Each visit to this entry therefore starts from the default filter.
                    FilterScreen(
                        collectionId = dest.collectionId,
                        collectionName = dest.collectionName,
                        initialFilterState = FilterState(),
                    )
                }
            }
            entry<AboutNavKey> {
                AboutScreen()
            }
            // The key's source value is passed to the paywall screen.
            entry<PaywallNavKey> { dest ->
                ElevatedScreen {
                    PaywallScreen(source = dest.source)
                }
            }
            // The wizard is shown full size like the other top-level screens and takes no
            // arguments.
            entry<WizardNavKey> {
                WizardScreen()
            }
        }
    )
}

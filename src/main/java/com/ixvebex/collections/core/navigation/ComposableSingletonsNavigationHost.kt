/*
 * Maps each navigation key type to the composable content shown for it: every field is a lambda
 * that takes one key and draws one screen. Keys with no arguments ignore their value and hand
 * ElevatedScreen a stored no-argument lambda that only calls the screen. Keys with arguments read
 * their properties and pass them by name to the screen inside an ElevatedScreen block. The image
 * viewer entry alone skips ElevatedScreen, and it alone fetches a media repository from DI. It
 * wraps getImageUrlSync in a loader that is remembered per repository instance.
 */
package com.ixvebex.collections.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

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
import com.ixvebex.collections.ui.field.FieldEditorScreen
import com.ixvebex.collections.ui.field.dropdown.DropdownEditorScreen
import com.ixvebex.collections.ui.fields.FieldsScreen
import com.ixvebex.collections.ui.filter.FilterScreen
import com.ixvebex.collections.ui.home.HomeScreen
import com.ixvebex.collections.ui.imageviewer.ImageViewerScreen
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
 * The object holds only vals of composable function types and no mutable state, so each val is one
 * instance shared by every reader. Within this object, each no-argument lambda is used only as the
 * content passed to ElevatedScreen by the key lambda that follows it.
 */
internal object `ComposableSingletons$NavigationHostKt` {
    internal val `lambda$_296393977`: @Composable () -> Unit = {
        SplashScreen()
    }

    /**
     * The key is discarded with an underscore because SplashScreen takes no arguments. The stored
     * lambda above is passed by reference, so the same instance reaches ElevatedScreen on every
     * call instead of a new lambda being built each time.
     */
    internal val `lambda$1908707498`: @Composable (SplashNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_296393977`)
    }

    internal val `lambda$_434388170`: @Composable () -> Unit = {
        HomeScreen()
    }

    internal val `lambda$1770713305`: @Composable (HomeNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_434388170`)
    }

    internal val `lambda$1191995034`: @Composable () -> Unit = {
        TemplateSelectionScreen()
    }

    internal val `lambda$_593118761`: @Composable (TemplateSelectionNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$1191995034`)
    }

    internal val `lambda$1317621060`: @Composable () -> Unit = {
        AuthScreen()
    }

    internal val `lambda$_772244761`: @Composable (AuthNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$1317621060`)
    }

    internal val `lambda$_1833273391`: @Composable () -> Unit = {
        EmailAuthScreen()
    }

    internal val `lambda$_1125820402`: @Composable (EmailAuthNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_1833273391`)
    }

    internal val `lambda$_240039559`: @Composable () -> Unit = {
        SyncScreen()
    }

    internal val `lambda$1965061916`: @Composable (SyncNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_240039559`)
    }

    /**
     * Copies collectionId and collectionName from the key into ItemsScreen. The trailing lambda
     * given to ElevatedScreen captures destination, so unlike the argument-free keys it is not a
     * shared stored instance.
     */
    internal val `lambda$503173356`: @Composable (ItemsNavKey) -> Unit = { destination ->
        ElevatedScreen {
            ItemsScreen(
                collectionId = destination.collectionId,
                collectionName = destination.collectionName,
            )
        }
    }

    /**
     * Forwards the same two properties as the items key, this time to FieldsScreen.
     */
    internal val `lambda$201246435`: @Composable (FieldsNavKey) -> Unit = { destination ->
        ElevatedScreen {
            FieldsScreen(
                collectionId = destination.collectionId,
                collectionName = destination.collectionName,
            )
        }
    }

    /**
     * FieldEditorScreen receives fieldId, fieldName and collectionId read straight from the key,
     * with no defaults or checks here, so whatever the key holds passes through unchanged.
     */
    internal val `lambda$1761710769`: @Composable (FieldEditNavKey) -> Unit = { destination ->
        ElevatedScreen {
            FieldEditorScreen(
                fieldId = destination.fieldId,
                fieldName = destination.fieldName,
                collectionId = destination.collectionId,
            )
        }
    }

    /**
     * Creating an item and editing one share ItemScreen. This key supplies the creation inputs
     * (scannedBarcode, sourceItemId, folderId) and no itemId, while the edit key below supplies
     * itemId and none of these. For the arguments left out in either case, ItemScreen's own
     * default values apply.
     */
    internal val `lambda$652350947`: @Composable (NewItemNavKey) -> Unit = { destination ->
        ElevatedScreen {
            ItemScreen(
                collectionId = destination.collectionId,
                scannedBarcode = destination.scannedBarcode,
                sourceItemId = destination.sourceItemId,
                folderId = destination.folderId,
            )
        }
    }

    internal val `lambda$867190820`: @Composable (EditItemNavKey) -> Unit = { destination ->
        ElevatedScreen {
            ItemScreen(
                collectionId = destination.collectionId,
                itemId = destination.itemId,
            )
        }
    }

    /**
     * The argument order here differs from the edit key, with itemId first, which has no effect
     * because every argument is passed by name.
     */
    internal val `lambda$_565756663`: @Composable (ItemDetailsNavKey) -> Unit = { destination ->
        ElevatedScreen {
            ItemDetailsScreen(
                itemId = destination.itemId,
                collectionId = destination.collectionId,
            )
        }
    }

    /**
     * optionId is fixed to null here rather than read from the key, which is what separates adding
     * a dropdown option from editing one. The edit key below passes its own optionId to the same
     * DropdownEditorScreen.
     */
    internal val `lambda$_1523025404`: @Composable (NewOptionNavKey) -> Unit = { destination ->
        ElevatedScreen {
            DropdownEditorScreen(
                optionId = null,
                fieldId = destination.fieldId,
                collectionId = destination.collectionId,
            )
        }
    }

    internal val `lambda$_265995195`: @Composable (EditOptionNavKey) -> Unit = { destination ->
        ElevatedScreen {
            DropdownEditorScreen(
                optionId = destination.optionId,
                fieldId = destination.fieldId,
                collectionId = destination.collectionId,
            )
        }
    }

    internal val `lambda$980524229`: @Composable () -> Unit = {
        DebugScreen()
    }

    internal val `lambda$_1630802520`: @Composable (DebugNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$980524229`)
    }

    /**
     * Only the table name is forwarded, so DebugTableScreen gets no collection context from this
     * key.
     */
    internal val `lambda$_1040521152`: @Composable (DebugTableNavKey) -> Unit = { destination ->
        ElevatedScreen {
            DebugTableScreen(
                tableName = destination.tableName,
            )
        }
    }

    internal val `lambda$_202255402`: @Composable () -> Unit = {
        MembersScreen()
    }

    internal val `lambda$_1426360327`: @Composable (MembersNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_202255402`)
    }

    internal val `lambda$393753469`: @Composable () -> Unit = {
        InviteMemberScreen()
    }

    internal val `lambda$1955507514`: @Composable (InviteMemberNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$393753469`)
    }

    /**
     * EditMemberScreen is given only memberId, while the member list and invite screens above take
     * no arguments.
     */
    internal val `lambda$1434365978`: @Composable (EditMemberNavKey) -> Unit = { destination ->
        ElevatedScreen {
            EditMemberScreen(
                memberId = destination.memberId,
            )
        }
    }

    internal val `lambda$1474376543`: @Composable () -> Unit = {
        SettingsScreen()
    }

    internal val `lambda$_2113137764`: @Composable (SettingsNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$1474376543`)
    }

    internal val `lambda$_1818822008`: @Composable () -> Unit = {
        GeneralSettingsScreen()
    }

    internal val `lambda$1310182315`: @Composable (GeneralSettingsNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_1818822008`)
    }

    internal val `lambda$_402258831`: @Composable () -> Unit = {
        ScannerPreferenceScreen()
    }

    /**
     * BarcodeSettingsNavKey opens ScannerPreferenceScreen through the stored lambda above. Because
     * the key and screen names differ, trace this route by the key type.
     */
    internal val `lambda$_1568221804`: @Composable (BarcodeSettingsNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_402258831`)
    }

    internal val `lambda$899815924`: @Composable () -> Unit = {
        AutoBackupScreen()
    }

    internal val `lambda$_2137661711`: @Composable (AutoBackupNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$899815924`)
    }

    internal val `lambda$1453381392`: @Composable () -> Unit = {
        ExportBackupScreen()
    }

    internal val `lambda$_1279831859`: @Composable (ExportBackupNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$1453381392`)
    }

    internal val `lambda$_1890999872`: @Composable () -> Unit = {
        ImportBackupScreen()
    }

    internal val `lambda$_329245827`: @Composable (ImportBackupNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_1890999872`)
    }

    // The image viewer is shown full screen, without the elevated container.
    internal val `lambda$_235257117`: @Composable (ImageViewerNavKey) -> Unit = { destination ->
        val imagePaths = destination.imagePaths
        val initialImageIndex = destination.initialImageIndex
        val mediaStorageRepository = DI.mediaStorageRepository()
        val imageUrlLoader = remember(mediaStorageRepository) {
            { pathOrUrl: String ->
                mediaStorageRepository.getImageUrlSync(pathOrUrl)
            }
        }
        ImageViewerScreen(
            imagePaths = imagePaths,
            initialIndex = initialImageIndex,
            imageUrlLoader = imageUrlLoader,
        )
    }

    internal val `lambda$1367846799`: @Composable (SortItemsNavKey) -> Unit = { destination ->
        ElevatedScreen {
            SortItemsScreen(
                collectionId = destination.collectionId,
                collectionName = destination.collectionName,
            )
        }
    }

    /**
     * The group and view-mode screens take only collectionId, unlike the sort screen above, which
     * also receives collectionName.
     */
    internal val `lambda$_1698155045`: @Composable (GroupItemsNavKey) -> Unit = { destination ->
        ElevatedScreen {
            GroupItemsScreen(
                collectionId = destination.collectionId,
            )
        }
    }

    internal val `lambda$_368593682`: @Composable (ItemsViewNavKey) -> Unit = { destination ->
        ElevatedScreen {
            ItemsViewScreen(
                collectionId = destination.collectionId,
            )
        }
    }

    /**
     * FilterScreen is given a new FilterState built with its no-argument constructor each time
     * this lambda runs, not a state read from the key. The key contributes only the collection id
     * and name.
     */
    internal val `lambda$_1404794310`: @Composable (FilterScreenNavKey) -> Unit = { destination ->
        ElevatedScreen {
            FilterScreen(
                collectionId = destination.collectionId,
                collectionName = destination.collectionName,
                filterState = FilterState(),
            )
        }
    }

    internal val `lambda$1643890821`: @Composable () -> Unit = {
        AboutScreen()
    }

    internal val `lambda$_967435928`: @Composable (AboutNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$1643890821`)
    }

    /**
     * source is the only value taken from the paywall key, and it is passed through unchanged.
     */
    internal val `lambda$952053028`: @Composable (PaywallNavKey) -> Unit = { destination ->
        ElevatedScreen {
            PaywallScreen(
                source = destination.source,
            )
        }
    }

    internal val `lambda$_768919495`: @Composable () -> Unit = {
        WizardScreen()
    }

    /**
     * The wizard key, like the other argument-free keys, ignores its value and reuses the stored
     * WizardScreen lambda.
     */
    internal val `lambda$_115670090`: @Composable (WizardNavKey) -> Unit = { _ ->
        ElevatedScreen(`lambda$_768919495`)
    }
}

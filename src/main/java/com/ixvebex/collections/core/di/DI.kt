/*
 * Builds the app's repositories, use cases, managers and view models as one process-wide object
 * graph held by a Kotlin singleton. Long-lived pieces sit in `lazy` properties, so each one is
 * built on first read and then reused by every later reader. Repositories feed use cases, and use
 * cases feed view models or other use cases. The provide functions either hand back one of those
 * cached instances or build a fresh view model or factory from them. `initialize` must run before
 * anything that reads `applicationContext` is first touched, because that field is `lateinit` and
 * many lazy initializers read it.
 */
package com.ixvebex.collections.core.di

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider

import com.ixvebex.collections.core.auth.AuthManager
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.auth.SignInAnonymouslyUseCase
import com.ixvebex.collections.core.auth.SignInUseCase
import com.ixvebex.collections.core.auth.SignUpUseCase
import com.ixvebex.collections.core.backup.BackupExporter
import com.ixvebex.collections.core.backup.BackupImporter
import com.ixvebex.collections.core.data.FolderPickerMoveType
import com.ixvebex.collections.core.data.FolderPickerResultManager
import com.ixvebex.collections.core.data.model.settings.CropAspect
import com.ixvebex.collections.core.data.model.settings.Settings
import com.ixvebex.collections.core.data.network.barcodelookup.BarcodeLookupService
import com.ixvebex.collections.core.data.network.barcodelookup.BarcodeSpiderService
import com.ixvebex.collections.core.data.network.barcodelookup.CompositeBarcodeLookupService
import com.ixvebex.collections.core.data.network.barcodelookup.UpcItemDbService
import com.ixvebex.collections.core.data.providers.QuickFieldProvider
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldValueRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.FoldersRepository
import com.ixvebex.collections.core.data.repositories.ItemMediaRepository
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.data.repositories.LocalImageRepository
import com.ixvebex.collections.core.data.repositories.MediaStorageRepository
import com.ixvebex.collections.core.data.repositories.MembershipRepository
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import com.ixvebex.collections.core.data.repositories.UserSettingsRepository
import com.ixvebex.collections.core.data.repositories.WorkManagerRepository
import com.ixvebex.collections.core.data.statemanager.FilterStateManager
import com.ixvebex.collections.core.data.statemanager.GroupingStateManager
import com.ixvebex.collections.core.data.statemanager.ItemsGroupingManager
import com.ixvebex.collections.core.data.usecases.analytics.UpdateAnalyticsUseCase
import com.ixvebex.collections.core.data.usecases.auth.SignOutUseCase
import com.ixvebex.collections.core.data.usecases.backup.BackupManifestParser
import com.ixvebex.collections.core.data.usecases.backup.CreateBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.ImportBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.ParseBackupManifestUseCase
import com.ixvebex.collections.core.data.usecases.backup.SaveBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.ShareBackupUseCase
import com.ixvebex.collections.core.data.usecases.backup.ValidateBackupUseCase
import com.ixvebex.collections.core.data.usecases.barcodelookup.LookupBarcodeUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetSortConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.GetVisibleFieldsUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateSortConfigUseCase
import com.ixvebex.collections.core.data.usecases.collectionpreferences.UpdateViewConfigUseCase
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionFromTemplateUseCase
import com.ixvebex.collections.core.data.usecases.collections.CreateCollectionUseCase
import com.ixvebex.collections.core.data.usecases.collections.DeleteCollectionUseCase
import com.ixvebex.collections.core.data.usecases.collections.GetCollectionsUseCase
import com.ixvebex.collections.core.data.usecases.collections.GetOwnedCollectionsUseCase
import com.ixvebex.collections.core.data.usecases.collections.UpdateCollectionUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.CheckDropdownHasValuesUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.CreateDropdownUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.DeleteDropdownUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.GetDropdownUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.UpdateDropdownOrderUseCase
import com.ixvebex.collections.core.data.usecases.dropdown.UpdateDropdownUseCase
import com.ixvebex.collections.core.data.usecases.export.ExportCollectionUseCase
import com.ixvebex.collections.core.data.usecases.export.OpenExcelFileUseCase
import com.ixvebex.collections.core.data.usecases.export.SaveExcelFileUseCase
import com.ixvebex.collections.core.data.usecases.export.ShareExcelFileUseCase
import com.ixvebex.collections.core.data.usecases.fields.CanDeleteFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.CreateFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.DeleteFieldUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldByIdUseCase
import com.ixvebex.collections.core.data.usecases.fields.GetFieldsUseCase
import com.ixvebex.collections.core.data.usecases.fields.IsFieldEqualUseCase
import com.ixvebex.collections.core.data.usecases.fields.UpdateFieldOrderUseCase
import com.ixvebex.collections.core.data.usecases.fields.UpdateFieldUseCase
import com.ixvebex.collections.core.data.usecases.folders.CreateFolderUseCase
import com.ixvebex.collections.core.data.usecases.folders.DeleteFolderUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderAncestorsUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderByIdUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFolderDescendantsUseCase
import com.ixvebex.collections.core.data.usecases.folders.GetFoldersUseCase
import com.ixvebex.collections.core.data.usecases.folders.MoveFolderToFolderUseCase
import com.ixvebex.collections.core.data.usecases.folders.UpdateFolderUseCase
import com.ixvebex.collections.core.data.usecases.image.DeleteFolderImageUseCase
import com.ixvebex.collections.core.data.usecases.image.DeleteImageAndMediaUseCase
import com.ixvebex.collections.core.data.usecases.image.DownloadImageFromUrlUseCase
import com.ixvebex.collections.core.data.usecases.image.SaveImageForExistingFolderUseCase
import com.ixvebex.collections.core.data.usecases.image.SaveImageForExistingItemUseCase
import com.ixvebex.collections.core.data.usecases.image.SaveLocalImageUseCase
import com.ixvebex.collections.core.data.usecases.image.ScheduleImageUploadUseCase
import com.ixvebex.collections.core.data.usecases.import_.AutoMapColumnsUseCase
import com.ixvebex.collections.core.data.usecases.import_.ExecuteImportUseCase
import com.ixvebex.collections.core.data.usecases.import_.GenerateErrorReportUseCase
import com.ixvebex.collections.core.data.usecases.import_.ReadSpreadsheetUseCase
import com.ixvebex.collections.core.data.usecases.import_.SendErrorReportEmailUseCase
import com.ixvebex.collections.core.data.usecases.itemmedia.GetItemMediaUseCase
import com.ixvebex.collections.core.data.usecases.items.CreateItemUseCase
import com.ixvebex.collections.core.data.usecases.items.DeleteItemsUseCase
import com.ixvebex.collections.core.data.usecases.items.FindItemByBarcodeUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemByIdUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemSummariesUseCase
import com.ixvebex.collections.core.data.usecases.items.GetItemsWithFieldValuesUseCase
import com.ixvebex.collections.core.data.usecases.items.IsItemModifiedUseCase
import com.ixvebex.collections.core.data.usecases.items.MoveItemsToFolderUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemActiveUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemQuantityUseCase
import com.ixvebex.collections.core.data.usecases.items.UpdateItemUseCase
import com.ixvebex.collections.core.data.usecases.members.DeleteMemberUseCase
import com.ixvebex.collections.core.data.usecases.members.GetMemberByIdUseCase
import com.ixvebex.collections.core.data.usecases.members.GetMembersUseCase
import com.ixvebex.collections.core.data.usecases.members.InviteMemberUseCase
import com.ixvebex.collections.core.data.usecases.membership.GetUserMembershipsUseCase
import com.ixvebex.collections.core.data.usecases.membership.RefreshHasMembership
import com.ixvebex.collections.core.data.usecases.membership.UpdateMembershipsUseCase
import com.ixvebex.collections.core.data.usecases.profile.GetBetaStatusUseCase
import com.ixvebex.collections.core.data.usecases.profile.IsBetaUserPrefUseCase
import com.ixvebex.collections.core.data.usecases.purchases.CanMakePaymentsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.CheckProEntitlementUseCase
import com.ixvebex.collections.core.data.usecases.purchases.GetCustomerInfoUseCase
import com.ixvebex.collections.core.data.usecases.purchases.GetProductsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.GetSubscriptionProductsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasANYSyncSubscriptionUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasCloudSyncSubscriptionUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasTeam3SubscriptionUseCase
import com.ixvebex.collections.core.data.usecases.purchases.LoginToPurchasesUseCase
import com.ixvebex.collections.core.data.usecases.purchases.PurchaseProductUseCase
import com.ixvebex.collections.core.data.usecases.purchases.RestorePurchasesUseCase
import com.ixvebex.collections.core.data.usecases.settings.GetSettingUseCase
import com.ixvebex.collections.core.data.usecases.settings.SetSettingUseCase
import com.ixvebex.collections.core.data.usecases.sync.HasSyncAccessUseCase
import com.ixvebex.collections.core.data.usecases.update.CheckAppUpdateUseCase
import com.ixvebex.collections.core.data.usecases.validation.ValidateUniqueFieldsUseCase
import com.ixvebex.collections.core.data.usecases.version.CheckVersionUpdateUseCase
import com.ixvebex.collections.core.data.usecases.version.SaveCurrentVersionUseCase
import com.ixvebex.collections.core.export.ExcelSpreadsheetWriter
import com.ixvebex.collections.core.export.ExportExecutor
import com.ixvebex.collections.core.navigation.NavigationViewModel
import com.ixvebex.collections.core.permissions.PermissionsManager
import com.ixvebex.collections.debug.data.repository.DebugRepository
import com.ixvebex.collections.debug.domain.usecases.GenerateTShirtDataUseCase
import com.ixvebex.collections.debug.domain.usecases.GenerateWineDataUseCase
import com.ixvebex.collections.debug.domain.usecases.GenerateWineTemplateDataUseCase
import com.ixvebex.collections.debug.domain.usecases.GetDatabaseTablesUseCase
import com.ixvebex.collections.debug.domain.usecases.GetTableDataUseCase
import com.ixvebex.collections.debug.domain.usecases.ResyncBrileFenUseCase
import com.ixvebex.collections.debug.presentation.viewmodel.DebugTableViewModel
import com.ixvebex.collections.debug.presentation.viewmodel.DebugViewModel
import com.ixvebex.collections.ui.collectioneditor.CollectionEditorViewModel
import com.ixvebex.collections.ui.export.ExportViewModel
import com.ixvebex.collections.ui.field.dropdown.DropdownEditorViewModel
import com.ixvebex.collections.ui.fields.FieldsViewModel
import com.ixvebex.collections.ui.filter.FilterViewModel
import com.ixvebex.collections.ui.foldereditor.FolderEditorViewModel
import com.ixvebex.collections.ui.folderpicker.FolderPickerViewModel
import com.ixvebex.collections.ui.home.HomeViewModel
import com.ixvebex.collections.ui.import_.ImportViewModel
import com.ixvebex.collections.ui.itemdetails.ItemDetailsViewModel
import com.ixvebex.collections.ui.items.ItemsViewModel
import com.ixvebex.collections.ui.items.group.GroupItemsViewModel
import com.ixvebex.collections.ui.items.sort.SortConfigurationViewModel
import com.ixvebex.collections.ui.items.view.ItemsViewViewModel
import com.ixvebex.collections.ui.members.MembersViewModel
import com.ixvebex.collections.ui.members.edit.EditMemberViewModel
import com.ixvebex.collections.ui.members.invite.InviteMemberViewModel
import com.ixvebex.collections.ui.paywall.PaywallViewModel
import com.ixvebex.collections.ui.settings.general.GeneralSettingsViewModel
import com.ixvebex.collections.ui.settings.scanner.ScannerPreferenceViewModel
import com.ixvebex.collections.ui.sync.SyncViewModel
import com.ixvebex.collections.ui.templates.TemplateSelectionViewModel
import com.ixvebex.collections.ui.wizard.WizardViewModel

/**
 * Simple Dependency Injection container
 *
 * Provides lazily created singleton instances of dependencies.
 */
object DI {
    /**
     * Reading this before `initialize` throws `UninitializedPropertyAccessException`. When that
     * happens inside a `lazy` initializer, Kotlin does not cache the failure, so the same property
     * can still be built later once `initialize` has run.
     */
    private lateinit var applicationContext: Context

    /**
     * Stores the application context of [context].
     * Must be called before any context-dependent dependency is used.
     */
    fun initialize(context: Context) {
        // Only the application-level context is kept, so passing an Activity does not keep that
        // Activity referenced from this singleton. If `initialize` is called again, the field is
        // reassigned, but lazies that were already built keep whichever context they captured
        // first.
        applicationContext = context.applicationContext
    }

    // Auth provider, exposed through its interface type
    private val authProvider: IAuthManager by lazy { AuthManager }
    /**
     * The single `FieldsRepository` goes to the field use cases, collection creation from scratch
     * and from templates, backup export and import, spreadsheet column mapping and import, and the
     * debug generators. All of them therefore share one instance.
     */
    private val fieldsRepository by lazy { FieldsRepository() }
    private val dropdownRepository by lazy { DropdownRepository() }
    /**
     * The value repository is shared by unique-field validation, field-deletion checks, the
     * dropdown-has-values check and both item create and update. Every one of those paths reads
     * and writes through the same object.
     */
    private val fieldValueRepository by lazy { FieldValueRepository() }

    // Use case for cross-cutting validation
    private val validateUniqueFieldsUseCase by lazy {
        // This one validator instance is handed to both `createItemUseCase` and
        // `updateItemUseCase`, so creating and editing items go through the same validation
        // object.
        ValidateUniqueFieldsUseCase(fieldValueRepository)
    }

    // Filter state manager (persists across navigation)
    private val filterStateManager by lazy {
        // The same instance goes to every `ItemsViewModel` and is also returned by
        // `provideFilterStateManager`. Filter state therefore lives here, outside any single view
        // model. `FilterViewModel` itself does not receive it.
        FilterStateManager()
    }

    // Grouping state manager (persists across navigation)
    private val groupingStateManager by lazy {
        // `ItemsViewModel` and `GroupItemsViewModel` receive this one instance. That shared
        // reference is the only link between them shown here. Giving either its own instance would
        // break that connection.
        GroupingStateManager()
    }

    // Folder picker result manager (coordinates result passing)
    private val folderPickerResultManager by lazy {
        // `FolderPickerViewModel` and `ItemsViewModel` are both handed this exact object. Because
        // each view model is created fresh while this stays cached, the manager outlives the
        // picker screen that writes to it.
        FolderPickerResultManager()
    }

    // Items grouping manager
    private val itemsGroupingManager by lazy {
        // Only `ItemsViewModel` receives this, but as a cached singleton it is reused by every
        // `ItemsViewModel` created during the process.
        ItemsGroupingManager()
    }

    // Repositories
    private val collectionsRepository by lazy { CollectionsRepository(authProvider) }
    private val membershipRepository by lazy { MembershipRepository(authProvider) }
    /**
     * This is public and is also exposed through `providePermissionsManager`. Both paths yield the
     * same instance that `HomeViewModel`, `ItemsViewModel` and `ItemDetailsViewModel` receive. It
     * is built from the shared auth provider plus the membership and collections repositories.
     */
    val permissionsManager: PermissionsManager by lazy { 
        PermissionsManager(authProvider, membershipRepository, collectionsRepository)
    }
    /**
     * This repository is reached only through the `settings` wrapper below. Every
     * `GetSettingUseCase` and `SetSettingUseCase` built in this object takes `settings`, not this
     * repository directly.
     */
    private val userSettingsRepository by lazy { UserSettingsRepository(authProvider) }
    
    // Settings facade for clean settings access
    private val settings by lazy { Settings(userSettingsRepository) }
    
    // Preferences manager for app-specific preferences (non-user)
    private val preferencesManager by lazy { PreferencesManager(applicationContext) }
    
    /**
     * Returns the cached manager, so reading it is the first point at which `applicationContext`
     * must already be set.
     */
    fun providePreferencesManager(): PreferencesManager = preferencesManager
    
    /**
     * Collection preferences are shared by collection creation, both template and plain, and by
     * the sort and view configuration use cases.
     */
    private val collectionPreferencesRepository by lazy { CollectionPreferencesRepository(authProvider) }

    private val itemsRepository by lazy { ItemsRepository() }
    private val foldersRepository by lazy { FoldersRepository() }

    private val itemMediaRepository by lazy { ItemMediaRepository() }
    /**
     * `internal`, so other code in the module can read it directly. It is the same instance
     * `ItemDetailsViewModel` receives.
     */
    internal val getItemMediaUseCase by lazy { GetItemMediaUseCase(itemMediaRepository) }

    // Service implementations using the application context
    private val localImageRepository by lazy { LocalImageRepository(applicationContext) }
    private val workManagerRepository by lazy { WorkManagerRepository(applicationContext) }
    /**
     * `internal` and also exposed through `mediaStorageRepository()`. It is built from the shared
     * local image repository, so uploads and local copies go through the same objects that the
     * other image use cases hold.
     */
    internal val mediaStorageRepository by lazy {
        MediaStorageRepository(
            context = applicationContext, authManager = authProvider,
            localImageRepository = localImageRepository
        )
    }
    
    // Media export strategy factory
    private val mediaExportStrategyFactory by lazy {
        // The factory keeps the auth provider and both media repositories. It is called only from
        // `backupExporter` below.
        com.ixvebex.collections.core.backup.MediaExportStrategyFactory(
            authManager = authProvider, localImageRepository = localImageRepository,
            mediaStorageRepository = mediaStorageRepository
        )
    }
    
    // Backup exporter - uses factory to get appropriate media strategy
    private val backupExporter by lazy {
        // `create()` runs once, inside the exporter's lazy block. The strategy chosen here is
        // fixed for as long as the process keeps the cached `backupExporter`, including any later
        // changes in auth state.
        val mediaExportStrategy = mediaExportStrategyFactory.create()
        BackupExporter(
            context = applicationContext,
            collectionsRepository = collectionsRepository,
            fieldsRepository = fieldsRepository,
            dropdownRepository = dropdownRepository,
            foldersRepository = foldersRepository,
            itemsRepository = itemsRepository,
            itemMediaRepository = itemMediaRepository, mediaExportStrategy = mediaExportStrategy
        )
    }
    
    // Backup Use Cases
    private val backupManifestParser by lazy { BackupManifestParser() }
    /**
     * Wraps the same `backupExporter` that `autoBackupManager` uses, so manual backups and
     * automatic backups share one exporter and one media strategy.
     */
    private val createBackupUseCase by lazy { CreateBackupUseCase(backupExporter) }
    private val shareBackupUseCase by lazy { ShareBackupUseCase(applicationContext) }
    private val saveBackupUseCase by lazy { SaveBackupUseCase(applicationContext) }
    /**
     * Shares `backupManifestParser` with `validateBackupUseCase`, so parsing for import and
     * validation for auto-backup use the same parser instance.
     */
    private val parseBackupManifestUseCase by lazy { 
        ParseBackupManifestUseCase(applicationContext, backupManifestParser)
    }

    /**
     * Unlike the exporter, the importer takes `localImageRepository` and the auth provider
     * directly rather than a media strategy.
     */
    private val backupImporter by lazy {
        BackupImporter(
            context = applicationContext,
            collectionsRepository = collectionsRepository,
            fieldsRepository = fieldsRepository,
            dropdownRepository = dropdownRepository,
            foldersRepository = foldersRepository,
            itemsRepository = itemsRepository,
            itemMediaRepository = itemMediaRepository,
            localImageRepository = localImageRepository,
            authManager = authProvider
        )
    }
    /**
     * `scheduleImageUploadUseCase` is declared further down. That works only because both
     * properties are `lazy`, so the reference resolves at first access. An eager `val` here would
     * read the later delegate field before the object had assigned it.
     */
    private val importBackupUseCase by lazy { 
        ImportBackupUseCase(backupImporter, scheduleImageUploadUseCase)
    }
    /**
     * Only `autoBackupManager` consumes this use case here.
     */
    private val validateBackupUseCase by lazy { ValidateBackupUseCase(backupManifestParser) }
    
    private val autoBackupManager by lazy {
        // References `restrictionManager`, which is declared further down, and relies on the same
        // lazy ordering. It is built from the shared exporter, preferences, collections repository
        // and validator, so whatever those hold is what automatic backups see.
        com.ixvebex.collections.core.backup.AutoBackupManager(
            context = applicationContext,
            restrictionManager = restrictionManager,
            preferencesManager = preferencesManager,
            backupExporter = backupExporter,
            collectionsRepository = collectionsRepository,
            validateBackupUseCase = validateBackupUseCase
        )
    }

    /**
     * `internal`, and built from the item media, media storage and items repositories that the
     * other image use cases also hold.
     */
    internal val deleteImageAndMediaUseCase by lazy {
        DeleteImageAndMediaUseCase(
            itemMediaRepository, mediaStorageRepository, itemsRepository
        )
    }
    /**
     * This use case is composed into `saveImageForExistingItemUseCase` and `createItemUseCase`.
     * One local-save object therefore serves new items and existing items.
     */
    private val saveLocalImageUseCase by lazy {
        SaveLocalImageUseCase(
            localImageRepository = localImageRepository,
            itemMediaRepository = itemMediaRepository,
            itemsRepository = itemsRepository,
            authManager = authProvider
        )
    }
    /**
     * One scheduler instance is shared by backup import, item create, image save for existing
     * items and folders, folder creation, `FolderEditorViewModel` and
     * `provideScheduleImageUploadUseCase`. Its restriction manager is the shared
     * `restrictionManager`.
     */
    private val scheduleImageUploadUseCase by lazy {
        ScheduleImageUploadUseCase(workManagerRepository, restrictionManager)
    }
    /**
     * Combines local saving with upload scheduling. It receives the same two instances that
     * `createItemUseCase` holds.
     */
    internal val saveImageForExistingItemUseCase by lazy {
        SaveImageForExistingItemUseCase(
            saveLocalImageUseCase, scheduleImageUploadUseCase, itemMediaRepository, itemsRepository
        )
    }
    internal val downloadImageFromUrlUseCase by lazy {
        // ImageLoader used to download images from URLs
        val imageLoader = com.ixvebex.collections.core.utils.ImageLoaderConfig.create(applicationContext)
        DownloadImageFromUrlUseCase(applicationContext, imageLoader)
    }
    /**
     * These three auth use cases each wrap the same `authProvider`, so sign-in, sign-up and
     * anonymous sign-in all act on one auth object.
     */
    internal val signInUseCase by lazy { SignInUseCase(authProvider) }
    internal val signUpUseCase by lazy { SignUpUseCase(authProvider) }
    internal val signInAnonymouslyUseCase by lazy { SignInAnonymouslyUseCase(authProvider) }

    /**
     * Shared by `HomeViewModel` and `CollectionEditorViewModel`.
     */
    private val getCollectionsUseCase by lazy {
        GetCollectionsUseCase(collectionsRepository)
    }

    /**
     * Used by `EditMemberViewModel` and `ExportBackupViewModel`.
     */
    private val getOwnedCollectionsUseCase by lazy {
        GetOwnedCollectionsUseCase(collectionsRepository)
    }

    /**
     * Besides the collection editor, both debug data generators that create plain collections call
     * this same instance.
     */
    private val createCollectionUseCase by lazy {
        CreateCollectionUseCase(collectionsRepository, fieldsRepository, collectionPreferencesRepository)
    }

    /**
     * Also reused by `generateWineTemplateDataUseCase`, so debug template data follows the same
     * path as `TemplateSelectionViewModel`.
     */
    private val createCollectionFromTemplateUseCase by lazy {
        CreateCollectionFromTemplateUseCase(
            context = applicationContext,
            collectionsRepository = collectionsRepository,
            fieldsRepository = fieldsRepository,
            dropdownRepository = dropdownRepository,
            collectionPreferencesRepository = collectionPreferencesRepository
        )
    }

    private val deleteCollectionUseCase by lazy {
        DeleteCollectionUseCase(collectionsRepository)
    }

    private val updateCollectionUseCase by lazy {
        UpdateCollectionUseCase(collectionsRepository)
    }

    /**
     * One of the most widely shared instances: sort and visible-field configuration, barcode
     * lookup, quantity updates and many view models all hold this object.
     */
    internal val getFieldsUseCase by lazy {
        GetFieldsUseCase(fieldsRepository)
    }

    /**
     * Depends on `getFieldsUseCase`, and `getItemsWithFieldValuesUseCase` in turn depends on this.
     * Item loading therefore goes through the sort configuration, which goes through field
     * loading.
     */
    private val getSortConfigUseCase by lazy {
        GetSortConfigUseCase(collectionPreferencesRepository, getFieldsUseCase)
    }

    private val updateSortConfigUseCase by lazy {
        UpdateSortConfigUseCase(collectionPreferencesRepository)
    }

    private val getViewConfigUseCase by lazy {
        GetViewConfigUseCase(collectionPreferencesRepository)
    }

    /**
     * Given to both `ItemsViewModel` and `ItemsViewViewModel`, along with the same view-config get
     * and update use cases.
     */
    private val getVisibleFieldsUseCase by lazy {
        GetVisibleFieldsUseCase(collectionPreferencesRepository, getFieldsUseCase)
    }

    private val updateViewConfigUseCase by lazy {
        UpdateViewConfigUseCase(collectionPreferencesRepository)
    }

    /**
     * `internal`, and also passed to `FieldsViewModel` and the T-shirt debug generator.
     */
    internal val createFieldUseCase by lazy {
        CreateFieldUseCase(fieldsRepository)
    }

    /**
     * Built from three repositories, in contrast to `deleteFieldUseCase`, which takes only the
     * fields repository. `FieldsViewModel` receives both.
     */
    private val canDeleteFieldUseCase by lazy {
        CanDeleteFieldUseCase(fieldsRepository, fieldValueRepository, itemMediaRepository)
    }

    private val deleteFieldUseCase by lazy {
        DeleteFieldUseCase(fieldsRepository)
    }

    internal val updateFieldUseCase by lazy {
        UpdateFieldUseCase(fieldsRepository)
    }

    internal val getFieldByIdUseCase by lazy {
        GetFieldByIdUseCase(fieldsRepository)
    }
    
    internal val isFieldEqualUseCase by lazy {
        IsFieldEqualUseCase(fieldsRepository)
    }

    /**
     * Shares `fieldsRepository` with every other field use case, so reordering and reading fields
     * go through one repository.
     */
    private val updateFieldOrderUseCase by lazy {
        UpdateFieldOrderUseCase(fieldsRepository)
    }

    /**
     * Given to `ItemsViewModel`, `ItemsViewViewModel` and `FilterViewModel`.
     */
    internal val getDropdownUseCase by lazy {
        GetDropdownUseCase(dropdownRepository)
    }

    /**
     * Reads through the field value repository rather than the dropdown repository.
     */
    internal val checkDropdownHasValuesUseCase by lazy {
        CheckDropdownHasValuesUseCase(fieldValueRepository)
    }

    internal val deleteDropdownUseCase by lazy {
        DeleteDropdownUseCase(dropdownRepository)
    }

    internal val updateDropdownOrderUseCase by lazy {
        UpdateDropdownOrderUseCase(dropdownRepository)
    }

    /**
     * `DropdownEditorViewModel` and `executeImportUseCase` both hold this instance together with
     * `updateDropdownUseCase`.
     */
    private val createDropdownUseCase by lazy {
        CreateDropdownUseCase(dropdownRepository)
    }

    private val updateDropdownUseCase by lazy {
        UpdateDropdownUseCase(dropdownRepository)
    }

    /**
     * Composed from two repositories, local image saving, upload scheduling and unique-field
     * validation. Spreadsheet import and all three debug generators call this same instance, so
     * they follow the same item-creation path as the rest of the app.
     */
    internal val createItemUseCase by lazy {
        CreateItemUseCase(
            itemsRepository,
            fieldValueRepository,
            saveLocalImageUseCase,
            scheduleImageUploadUseCase,
            validateUniqueFieldsUseCase
        )
    }

    /**
     * Only `ItemsViewModel` receives this. Through `getSortConfigUseCase` it also reaches
     * `getFieldsUseCase`.
     */
    private val getItemsWithFieldValuesUseCase by lazy {
        GetItemsWithFieldValuesUseCase(itemsRepository, getSortConfigUseCase)
    }

    private val getItemSummariesUseCase by lazy {
        GetItemSummariesUseCase(itemsRepository)
    }

    private val deleteItemsUseCase by lazy {
        DeleteItemsUseCase(itemsRepository)
    }
    
    private val moveItemsToFolderUseCase by lazy {
        MoveItemsToFolderUseCase(itemsRepository)
    }

    internal val getItemByIdUseCase by lazy {
        GetItemByIdUseCase(itemsRepository)
    }

    /**
     * Holds the same validator as `createItemUseCase` and is reused inside
     * `updateItemQuantityUseCase`.
     */
    internal val updateItemUseCase by lazy {
        UpdateItemUseCase(itemsRepository, fieldValueRepository, validateUniqueFieldsUseCase)
    }
    
    internal val isItemModifiedUseCase by lazy {
        IsItemModifiedUseCase(itemsRepository)
    }

    /**
     * Needs `getFieldsUseCase` in addition to the items repository.
     */
    private val findItemByBarcodeUseCase by lazy {
        FindItemByBarcodeUseCase(itemsRepository, getFieldsUseCase)
    }
    
    /**
     * Built only from other use cases, not from repositories. It reuses the cached field,
     * item-by-id and item-update instances.
     */
    private val updateItemQuantityUseCase by lazy {
        UpdateItemQuantityUseCase(getFieldsUseCase, getItemByIdUseCase, updateItemUseCase)
    }
    
    private val updateItemActiveUseCase by lazy {
        UpdateItemActiveUseCase(itemsRepository)
    }

    /**
     * Takes the auth provider and the upload scheduler along with the folder and image
     * repositories. It is shared by `FolderEditorViewModel` and `executeImportUseCase`.
     */
    private val createFolderUseCase by lazy {
        CreateFolderUseCase(foldersRepository, localImageRepository, itemMediaRepository, authProvider, scheduleImageUploadUseCase)
    }

    private val getFoldersUseCase by lazy {
        GetFoldersUseCase(foldersRepository)
    }

    /**
     * Held by both `ItemsViewModel` and `FolderEditorViewModel`.
     */
    private val getFolderByIdUseCase by lazy {
        GetFolderByIdUseCase(foldersRepository)
    }
    
    /**
     * Besides `ItemsViewModel`, this instance is passed into the `ExportExecutor` that
     * `exportCollectionUseCase` builds.
     */
    private val getFolderAncestorsUseCase by lazy {
        GetFolderAncestorsUseCase(foldersRepository)
    }
    
    private val getFolderDescendantsUseCase by lazy {
        GetFolderDescendantsUseCase(foldersRepository)
    }
    
    private val updateFolderUseCase by lazy {
        UpdateFolderUseCase(foldersRepository)
    }
    
    private val deleteFolderUseCase by lazy {
        DeleteFolderUseCase(foldersRepository)
    }
    
    private val moveFolderToFolderUseCase by lazy {
        MoveFolderToFolderUseCase(foldersRepository)
    }

    /**
     * Takes the same five collaborators as `createFolderUseCase` but in a different order. When
     * changing either, match each argument to its parameter.
     */
    private val saveImageForExistingFolderUseCase by lazy {
        SaveImageForExistingFolderUseCase(
            localImageRepository, itemMediaRepository, foldersRepository, authProvider, scheduleImageUploadUseCase
        )
    }
    /**
     * Includes `mediaStorageRepository`, which `saveImageForExistingFolderUseCase` does not
     * receive.
     */
    private val deleteFolderImageUseCase by lazy {
        DeleteFolderImageUseCase(
            itemMediaRepository, foldersRepository, localImageRepository, mediaStorageRepository
        )
    }

    // Membership use cases
    private val getMembersUseCase by lazy { GetMembersUseCase(membershipRepository, authProvider) }
    /**
     * This use case and `deleteMemberUseCase` take only the membership repository, while listing,
     * inviting and updating memberships also take the auth provider.
     */
    private val getMemberByIdUseCase by lazy { GetMemberByIdUseCase(membershipRepository) }
    private val deleteMemberUseCase by lazy { DeleteMemberUseCase(membershipRepository) }
    private val inviteMemberUseCase by lazy {
        InviteMemberUseCase(
            membershipRepository = membershipRepository, authManager = authProvider
        )
    }
    /**
     * Shared by `MembersViewModel` and `EditMemberViewModel`.
     */
    private val getUserMembershipsUseCase by lazy {
        GetUserMembershipsUseCase(
            membershipRepository = membershipRepository
        )
    }
    private val updateMembershipsUseCase by lazy {
        UpdateMembershipsUseCase(
            membershipRepository = membershipRepository, authManager = authProvider
        )
    }
    private val refreshHasMembership by lazy {
        // Holds the same restrictionManager and preferencesManager as the rest of the container.
        // NavigationViewModel and resyncBrileFenUseCase share this instance.
        RefreshHasMembership(
            preferencesManager, restrictionManager
        )
    }

    // Settings use cases
    internal val getBarcodeFormatsUseCase by lazy {
        // `internal`. The same cached instance goes to `ItemsViewModel` and
        // `ScannerPreferenceViewModel`. The type argument fixes the value type to `List<String>`.
        GetSettingUseCase<List<String>>(settings)
    }
    private val setBarcodeFormatsUseCase by lazy {
        // Pairs with the getter above over the same `settings` wrapper. Only
        // `ScannerPreferenceViewModel` receives it.
        SetSettingUseCase<List<String>>(settings)
    }

    val purchasesRepository by lazy {
        // Public, and also returned by `purchasesRepository()`. Every purchase use case below and
        // `restrictionManager` wrap this one instance.
        PurchasesRepository(applicationContext)
    }
    
    internal val restrictionManager by lazy {
        // Declared after several lazies that read it, such as `autoBackupManager`,
        // `scheduleImageUploadUseCase` and `refreshHasMembership`. That ordering works only
        // because all of them are `lazy`. It is built from auth, purchases and preferences and is
        // returned by `provideRestrictionManager`.
        com.ixvebex.collections.core.restrictions.RestrictionManager(
            authManager = authProvider,
            purchasesRepository = purchasesRepository,
            preferencesManager = preferencesManager
        )
    }

    // Barcode lookup services
    private val barcodeSpiderService by lazy {
        BarcodeSpiderService()
    }

    private val upcItemDbService by lazy {
        UpcItemDbService()
    }

    private val barcodeLookupService: BarcodeLookupService by lazy {
        // Both services are passed in this order. Typed as the `BarcodeLookupService` interface,
        // so `lookupBarcodeUseCase` depends only on that type.
        CompositeBarcodeLookupService(barcodeSpiderService, upcItemDbService)
    }

    // Barcode lookup use case
    internal val lookupBarcodeUseCase by lazy {
        // `internal`, and not passed to any view model built in this object.
        LookupBarcodeUseCase(barcodeLookupService)
    }

    // Purchases use cases
    private val getCustomerInfoUseCase by lazy {
        // Every purchase use case from here to `canMakePaymentsUseCase` takes only
        // `purchasesRepository`, so they all act on one repository instance.
        GetCustomerInfoUseCase(purchasesRepository)
    }

    private val checkProEntitlementUseCase by lazy {
        CheckProEntitlementUseCase(purchasesRepository)
    }

    private val getProductsUseCase by lazy {
        GetProductsUseCase(purchasesRepository)
    }

    private val purchaseProductUseCase by lazy {
        PurchaseProductUseCase(purchasesRepository)
    }

    private val restorePurchasesUseCase by lazy {
        RestorePurchasesUseCase(purchasesRepository)
    }

    /**
     * Shared by `hasSyncAccessUseCase`, `PaywallViewModel` and
     * `provideHasANYSyncSubscriptionUseCase`.
     */
    private val hasANYSyncSubscriptionUseCase by lazy {
        HasANYSyncSubscriptionUseCase(purchasesRepository)
    }

    private val hasCloudSyncSubscriptionUseCase by lazy {
        HasCloudSyncSubscriptionUseCase(purchasesRepository)
    }

    /**
     * Held by both `PaywallViewModel` and `MembersViewModel`.
     */
    private val hasTeam3SubscriptionUseCase by lazy {
        HasTeam3SubscriptionUseCase(purchasesRepository)
    }

    private val getSubscriptionProductsUseCase by lazy {
        GetSubscriptionProductsUseCase(purchasesRepository)
    }

    private val loginToPurchasesUseCase by lazy {
        LoginToPurchasesUseCase(purchasesRepository)
    }

    private val canMakePaymentsUseCase by lazy {
        CanMakePaymentsUseCase(purchasesRepository)
    }

    // Quick field provider
    private val quickFieldProvider by lazy {
        // Only `FieldsViewModel` receives this.
        QuickFieldProvider()
    }

    // Debug use cases
    private val debugRepository by lazy {
        // Backs the table-listing and table-data debug use cases.
        DebugRepository()
    }

    private val getDatabaseTablesUseCase by lazy {
        GetDatabaseTablesUseCase(debugRepository)
    }

    private val getTableDataUseCase by lazy {
        GetTableDataUseCase(debugRepository)
    }

    private val generateWineDataUseCase by lazy {
        // Unlike the other two generators, this one also takes `applicationContext`.
        GenerateWineDataUseCase(
            createCollectionUseCase, createItemUseCase, fieldsRepository, applicationContext
        )
    }

    private val generateTShirtDataUseCase by lazy {
        GenerateTShirtDataUseCase(
            createCollectionUseCase, createItemUseCase, createFieldUseCase, fieldsRepository, dropdownRepository
        )
    }

    private val generateWineTemplateDataUseCase by lazy {
        GenerateWineTemplateDataUseCase(
            createCollectionFromTemplateUseCase, createItemUseCase, fieldsRepository, dropdownRepository
        )
    }

    /**
     * One instance is shared by `HomeViewModel` and `ItemsViewModel`.
     */
    private val updateAnalyticsUseCase by lazy {
        UpdateAnalyticsUseCase(authProvider, collectionsRepository, itemsRepository)
    }

    private val checkAppUpdateUseCase by lazy {
        CheckAppUpdateUseCase(applicationContext)
    }

    private val getBetaStatusUseCase by lazy {
        // Combines preferences with the shared restriction manager. It is exposed through
        // `provideGetBetaStatusUseCase`.
        GetBetaStatusUseCase(preferencesManager, restrictionManager)
    }

    private val isBetaUserPrefUseCase by lazy {
        IsBetaUserPrefUseCase(preferencesManager)
    }

    private val hasSyncAccessUseCase by lazy {
        // Built from preferences plus `hasANYSyncSubscriptionUseCase`. It is shared by
        // `HomeViewModel`, `NavigationViewModel`, `resyncBrileFenUseCase` and
        // `provideHasSyncAccessUseCase`.
        HasSyncAccessUseCase(preferencesManager, hasANYSyncSubscriptionUseCase)
    }
    
    private val resyncBrileFenUseCase by lazy {
        // Holds the same `refreshHasMembership` and `hasSyncAccessUseCase` instances that
        // `NavigationViewModel` receives.
        ResyncBrileFenUseCase(authProvider, hasSyncAccessUseCase, refreshHasMembership)
    }

    // Auth/Logout use case
    private val signOutUseCase by lazy {
        // Takes the preferences manager as well as the auth provider. Shared by `HomeViewModel`
        // and `provideSignOutUseCase`.
        SignOutUseCase(authProvider, preferencesManager)
    }

    // Import use cases
    private val readSpreadsheetUseCase by lazy {
        ReadSpreadsheetUseCase(applicationContext)
    }

    private val autoMapColumnsUseCase by lazy {
        AutoMapColumnsUseCase(fieldsRepository)
    }

    private val executeImportUseCase by lazy {
        // Reuses the cached item, dropdown and folder creation use cases, so imported rows go
        // through the same creation paths as manual edits.
        ExecuteImportUseCase(
            createItemUseCase = createItemUseCase,
            createDropdownUseCase = createDropdownUseCase,
            createFolderUseCase = createFolderUseCase,
            fieldsRepository = fieldsRepository,
            dropdownRepository = dropdownRepository,
            foldersRepository = foldersRepository
        )
    }

    private val generateErrorReportUseCase by lazy {
        GenerateErrorReportUseCase()
    }

    private val sendErrorReportEmailUseCase by lazy {
        SendErrorReportEmailUseCase(applicationContext)
    }

    // Export use cases
    private val exportCollectionUseCase by lazy {
        // The executor and the Excel writer are constructed inline here. They exist only inside
        // this use case and are built once with it.
        ExportCollectionUseCase(
            executor = ExportExecutor(
                context = applicationContext,
                itemsRepository = itemsRepository,
                getFolderAncestorsUseCase = getFolderAncestorsUseCase,
                excelWriter = ExcelSpreadsheetWriter()
            )
        )
    }

    private val openExcelFileUseCase by lazy {
        OpenExcelFileUseCase(applicationContext)
    }

    private val shareExcelFileUseCase by lazy {
        ShareExcelFileUseCase(applicationContext)
    }

    private val saveExcelFileUseCase by lazy {
        SaveExcelFileUseCase(applicationContext)
    }

    // ViewModel factories
    fun provideAuthViewModelFactory(): ViewModelProvider.Factory {
        // Returns a new factory on each call. Only the factory object itself is shown here.
        return AuthViewModelFactory()
    }

    fun provideEmailAuthViewModelFactory(isSignUpMode: Boolean = false): ViewModelProvider.Factory {
        // `isSignUpMode` defaults to `false`, so callers that omit it get a factory built with
        // `false`.
        return EmailAuthViewModelFactory(isSignUpMode)
    }

    fun provideHomeViewModel(): HomeViewModel {
        // A new `HomeViewModel` on every call. The two version use cases are also built new each
        // call, while every other argument is a cached instance.
        return HomeViewModel(
            getCollectionsUseCase = getCollectionsUseCase,
            deleteCollectionUseCase = deleteCollectionUseCase,
            permissionsManager = permissionsManager,
            checkVersionUpdateUseCase = provideCheckVersionUpdateUseCase(),
            saveCurrentVersionUseCase = provideSaveCurrentVersionUseCase(),
            updateAnalyticsUseCase = updateAnalyticsUseCase,
            checkAppUpdateUseCase = checkAppUpdateUseCase,
            signOutUseCase = signOutUseCase,
            restrictionManager = restrictionManager,
            preferencesManager = preferencesManager,
            hasSyncAccessUseCase = hasSyncAccessUseCase,
            authManager = authProvider
        )
    }

    /**
     * Not cached: each call returns a new instance over the shared preferences manager.
     */
    private fun provideCheckVersionUpdateUseCase(): CheckVersionUpdateUseCase {
        return CheckVersionUpdateUseCase(preferencesManager)
    }

    private fun provideSaveCurrentVersionUseCase(): SaveCurrentVersionUseCase {
        return SaveCurrentVersionUseCase(preferencesManager)
    }

    fun provideTemplateSelectionViewModel(): TemplateSelectionViewModel {
        // Fresh view model each call, sharing the cached template use case.
        return TemplateSelectionViewModel(createCollectionFromTemplateUseCase)
    }

    fun provideFieldsViewModel(): FieldsViewModel {
        // Fresh view model. It is given both `canDeleteFieldUseCase` and `deleteFieldUseCase`,
        // plus the quick field provider and preferences manager.
        return FieldsViewModel(
            getFieldsUseCase, createFieldUseCase, canDeleteFieldUseCase, deleteFieldUseCase,
            updateFieldOrderUseCase, quickFieldProvider, preferencesManager
        )
    }

    fun provideFieldEditViewModelFactory(): ViewModelProvider.Factory {
        return FieldEditViewModelFactory()
    }

    fun provideFieldOptionEditViewModel(): DropdownEditorViewModel {
        // Receives `dropdownRepository` directly in addition to the create and update use cases.
        return DropdownEditorViewModel(
            createDropdownUseCase = createDropdownUseCase,
            updateDropdownUseCase = updateDropdownUseCase,
            dropdownRepository = dropdownRepository
        )
    }

    fun provideItemViewModelFactory(): ViewModelProvider.Factory {
        return ItemViewModelFactory()
    }

    /**
     * Creates an ItemsViewModel for the given collection.
     *
     * @param collectionId The collection to load items for
     */
    fun provideItemsViewModel(collectionId: String): ItemsViewModel {
        // A new `ItemsViewModel` is built per call for the given `collectionId`. All of its
        // collaborators are the cached singletons, including the filter, grouping and
        // folder-picker managers. Two view models built this way therefore share that state.
        return ItemsViewModel(
            collectionId = collectionId,
            getItemsWithFieldValuesUseCase = getItemsWithFieldValuesUseCase,
            getItemSummariesUseCase = getItemSummariesUseCase,
            deleteItemsUseCase = deleteItemsUseCase,
            mediaStorageRepository = mediaStorageRepository,
            getViewConfigUseCase = getViewConfigUseCase,
            updateViewConfigUseCase = updateViewConfigUseCase,
            getBarcodeFormatsUseCase = getBarcodeFormatsUseCase,
            getFieldsUseCase = getFieldsUseCase,
            getDropdownUseCase = getDropdownUseCase,
            getVisibleFieldsUseCase = getVisibleFieldsUseCase,
            filterStateManager = filterStateManager,
            groupingStateManager = groupingStateManager,
            permissionsManager = permissionsManager,
            findItemByBarcodeUseCase = findItemByBarcodeUseCase,
            updateItemQuantityUseCase = updateItemQuantityUseCase,
            updateItemActiveUseCase = updateItemActiveUseCase,
            itemsGroupingManager = itemsGroupingManager,
            getFoldersUseCase = getFoldersUseCase,
            getFolderByIdUseCase = getFolderByIdUseCase,
            getFolderAncestorsUseCase = getFolderAncestorsUseCase,
            getFolderDescendantsUseCase = getFolderDescendantsUseCase,
            deleteFolderUseCase = deleteFolderUseCase,
            moveItemsToFolderUseCase = moveItemsToFolderUseCase,
            moveFolderToFolderUseCase = moveFolderToFolderUseCase,
            folderPickerResultManager = folderPickerResultManager,
            restrictionManager = restrictionManager,
            itemsRepository = itemsRepository,
            updateAnalyticsUseCase = updateAnalyticsUseCase,
            preferencesManager = preferencesManager
        )
    }

    fun provideItemDetailsViewModel(collectionId: String, itemId: String): ItemDetailsViewModel {
        // Both ids are stored as given. Media access goes through the shared `getItemMediaUseCase`
        // and `mediaStorageRepository`.
        return ItemDetailsViewModel(
            collectionId = collectionId,
            itemId = itemId,
            getItemByIdUseCase = getItemByIdUseCase,
            getItemMediaUseCase = getItemMediaUseCase,
            mediaStorageRepository = mediaStorageRepository,
            permissionsManager = permissionsManager
        )
    }

    /**
     * Returns the same `authProvider` as `authManager()`. Two accessors yield one object.
     */
    fun provideAuthManager(): IAuthManager = authProvider

    // Navigation ViewModel
    fun provideNavigationViewModel(savedStateHandle: SavedStateHandle): NavigationViewModel {
        // The caller supplies the `SavedStateHandle`. Everything else is a cached instance,
        // including the `refreshHasMembership` object that `resyncBrileFenUseCase` also holds.
        return NavigationViewModel(
            savedStateHandle = savedStateHandle,
            preferencesManager = preferencesManager,
            restorePurchasesUseCase = restorePurchasesUseCase,
            hasSyncAccessUseCase = hasSyncAccessUseCase,
            refreshHasMembership = refreshHasMembership
        )
    }

    // Debug ViewModels
    fun provideDebugViewModel(): DebugViewModel {
        // Built from the cached debug use cases. The data generators inside it reuse the app's
        // normal collection and item creation use cases.
        return DebugViewModel(
            getDatabaseTablesUseCase = getDatabaseTablesUseCase,
            generateWineDataUseCase = generateWineDataUseCase,
            generateTShirtDataUseCase = generateTShirtDataUseCase,
            generateWineTemplateDataUseCase = generateWineTemplateDataUseCase,
            resyncBrileFenUseCase = resyncBrileFenUseCase
        )
    }

    fun provideDebugTableViewModel(tableName: String): DebugTableViewModel {
        // `tableName` is passed through unchanged alongside the cached table-data use case.
        return DebugTableViewModel(
            getTableDataUseCase = getTableDataUseCase, tableName = tableName
        )
    }

    // Members ViewModels
    fun provideMembersViewModel(): MembersViewModel {
        // Fresh per call. `hasTeam3SubscriptionUseCase` is the same instance the paywall uses.
        return MembersViewModel(
            getMembersUseCase = getMembersUseCase,
            deleteMemberUseCase = deleteMemberUseCase,
            getUserMembershipsUseCase = getUserMembershipsUseCase,
            hasTeam3SubscriptionUseCase = hasTeam3SubscriptionUseCase
        )
    }

    fun provideInviteMemberViewModel(): InviteMemberViewModel {
        return InviteMemberViewModel(inviteMemberUseCase = inviteMemberUseCase)
    }

    fun provideEditMemberViewModel(memberId: String): EditMemberViewModel {
        // `memberId` is passed through. Reads and updates go through the cached membership use
        // cases and the owned-collections query.
        return EditMemberViewModel(
            memberId = memberId,
            getOwnedCollectionsUseCase = getOwnedCollectionsUseCase,
            getMemberByIdUseCase = getMemberByIdUseCase,
            getUserMembershipsUseCase = getUserMembershipsUseCase,
            updateMembershipsUseCase = updateMembershipsUseCase
        )
    }

    // Import ViewModel
    fun provideImportViewModel(collectionId: String, collectionName: String): ImportViewModel {
        // Both the id and the name are stored as given. The import pipeline parts are cached and
        // shared across calls.
        return ImportViewModel(
            collectionId = collectionId,
            collectionName = collectionName,
            readSpreadsheetUseCase = readSpreadsheetUseCase,
            autoMapColumnsUseCase = autoMapColumnsUseCase,
            executeImportUseCase = executeImportUseCase,
            generateErrorReportUseCase = generateErrorReportUseCase,
            sendErrorReportEmailUseCase = sendErrorReportEmailUseCase,
            getFieldsUseCase = getFieldsUseCase,
            restrictionManager = restrictionManager
        )
    }

    // Export ViewModel
    fun provideExportViewModel(collectionId: String, collectionName: String): ExportViewModel {
        // Each call builds a new view model. The export use case is cached, so repeated exports
        // reuse the same `ExportExecutor` and Excel writer.
        return ExportViewModel(
            collectionId = collectionId,
            collectionName = collectionName,
            getFieldsUseCase = getFieldsUseCase,
            exportCollectionUseCase = exportCollectionUseCase,
            openExcelFileUseCase = openExcelFileUseCase,
            shareExcelFileUseCase = shareExcelFileUseCase,
            saveExcelFileUseCase = saveExcelFileUseCase
        )
    }

    // Export Backup ViewModel
    fun provideExportBackupViewModel(): com.ixvebex.collections.ui.backup.export.ExportBackupViewModel {
        // Uses the same `createBackupUseCase`, and therefore the same exporter and media strategy,
        // as automatic backups.
        return com.ixvebex.collections.ui.backup.export.ExportBackupViewModel(
            getOwnedCollectionsUseCase = getOwnedCollectionsUseCase,
            createBackupUseCase = createBackupUseCase,
            shareBackupUseCase = shareBackupUseCase,
            saveBackupUseCase = saveBackupUseCase
        )
    }

    // Auto-Backup ViewModel
    fun provideAutoBackupViewModel(): com.ixvebex.collections.ui.autobackup.AutoBackupViewModel {
        // Receives only the restriction manager and preferences manager, not `autoBackupManager`.
        return com.ixvebex.collections.ui.autobackup.AutoBackupViewModel(
            restrictionManager = restrictionManager,
            preferencesManager = preferencesManager
        )
    }

    // Import Backup ViewModel
    fun provideImportBackupViewModel(): com.ixvebex.collections.ui.backup.import_.ImportBackupViewModel {
        // Receives `autoBackupManager` along with the import path, so the import screen and
        // `provideAutoBackupManager` return work with one manager instance.
        return com.ixvebex.collections.ui.backup.import_.ImportBackupViewModel(
            parseBackupManifestUseCase = parseBackupManifestUseCase,
            importBackupUseCase = importBackupUseCase,
            autoBackupManager = autoBackupManager,
            restrictionManager = restrictionManager
        )
    }

    // Sort Configuration ViewModel
    fun provideSortConfigurationViewModel(): SortConfigurationViewModel {
        // Gets the same sort config pair that item loading depends on through
        // `getItemsWithFieldValuesUseCase`.
        return SortConfigurationViewModel(getSortConfigUseCase, updateSortConfigUseCase)
    }

    // Group Items ViewModel
    fun provideGroupItemsViewModel(): GroupItemsViewModel {
        // The `groupingStateManager` passed here is the same object every `ItemsViewModel` holds.
        return GroupItemsViewModel(
            getFieldsUseCase = getFieldsUseCase,
            groupingStateManager = groupingStateManager
        )
    }

    // View Configuration ViewModel
    fun provideViewConfigurationViewModel(): ItemsViewViewModel {
        return ItemsViewViewModel(
            getFieldsUseCase, getViewConfigUseCase, updateViewConfigUseCase,
            getDropdownUseCase, getVisibleFieldsUseCase
        )
    }

    // Filter ViewModel
    fun provideFilterViewModel(): FilterViewModel {
        return FilterViewModel(
            getFieldsUseCase = getFieldsUseCase,
            getDropdownUseCase = getDropdownUseCase
        )
    }

    // Filter State Manager
    fun provideFilterStateManager(): FilterStateManager {
        // Returns the cached instance, the same one given to every `ItemsViewModel`.
        return filterStateManager
    }

    // LocalImageRepository
    fun localImageRepository(): LocalImageRepository = localImageRepository

    // Settings
    fun settings(): Settings = settings
    
    // WorkManagerRepository
    fun workManagerRepository(): WorkManagerRepository = workManagerRepository
    
    // MediaStorageRepository
    fun mediaStorageRepository(): MediaStorageRepository = mediaStorageRepository
    
    // ItemMediaRepository
    fun itemMediaRepository(): ItemMediaRepository = itemMediaRepository
    
    // FoldersRepository
    fun foldersRepository(): FoldersRepository = foldersRepository
    
    // ItemsRepository
    fun itemsRepository(): ItemsRepository = itemsRepository
    
    // AuthManager
    fun authManager(): IAuthManager = authProvider
    
    // Permissions Manager
    fun providePermissionsManager(): PermissionsManager = permissionsManager

    // Scanner Preference ViewModel
    fun provideScannerPreferenceViewModel(): ScannerPreferenceViewModel {
        // Both use cases are cached lazies, so repeated calls reuse the same getter and setter.
        return ScannerPreferenceViewModel(
            getBarcodeFormatsUseCase = getBarcodeFormatsUseCase,
            setBarcodeFormatsUseCase = setBarcodeFormatsUseCase
        )
    }

    // General Settings ViewModel
    fun provideGeneralSettingsViewModel(): GeneralSettingsViewModel {
        // Unlike the barcode format use cases, these four settings use cases are constructed new
        // on every call. They all wrap the same cached `settings`, and the type argument on each
        // selects the value type.
        return GeneralSettingsViewModel(
            getShowCropActivity = GetSettingUseCase<Boolean>(settings),
            getCropAspect = GetSettingUseCase<CropAspect>(settings),
            setShowCropActivity = SetSettingUseCase<Boolean>(settings),
            setCropAspectSetting = SetSettingUseCase<CropAspect>(settings),
            preferencesManager = preferencesManager
        )
    }

    // Collection Editor ViewModel
    fun provideCollectionEditorViewModel(collectionId: String?): CollectionEditorViewModel {
        // `collectionId` may be `null` and is passed through unchanged.
        return CollectionEditorViewModel(
            collectionId = collectionId,
            createCollectionUseCase = createCollectionUseCase,
            updateCollectionUseCase = updateCollectionUseCase,
            getCollectionsUseCase = getCollectionsUseCase
        )
    }

    // Folder Editor ViewModel
    fun provideFolderEditorViewModel(collectionId: String, parentFolderId: String?, folderId: String?): FolderEditorViewModel {
        // Only `collectionId` is required. `parentFolderId` and `folderId` may be `null` and are
        // passed through as given. The upload scheduler and media repository are the shared
        // instances.
        return FolderEditorViewModel(
            collectionId = collectionId,
            parentFolderId = parentFolderId,
            folderId = folderId,
            createFolderUseCase = createFolderUseCase,
            updateFolderUseCase = updateFolderUseCase,
            getFolderByIdUseCase = getFolderByIdUseCase,
            saveImageForExistingFolderUseCase = saveImageForExistingFolderUseCase,
            deleteFolderImageUseCase = deleteFolderImageUseCase,
            scheduleImageUploadUseCase = scheduleImageUploadUseCase,
            mediaStorageRepository = mediaStorageRepository,
            restrictionManager = restrictionManager
        )
    }

    // Folder Picker ViewModel
    fun provideFolderPickerViewModel(
        collectionId: String,
        currentFolderId: String?,
        excludedFolderIds: List<String>,
        moveType: FolderPickerMoveType
    ): FolderPickerViewModel {
        // `excludedFolderIds` and `moveType` are passed through unchanged. The
        // `folderPickerResultManager` handed over is the same one `ItemsViewModel` holds.
        return FolderPickerViewModel(
            collectionId = collectionId,
            currentFolderId = currentFolderId,
            excludedFolderIds = excludedFolderIds,
            moveType = moveType,
            getFoldersUseCase = getFoldersUseCase,
            folderPickerResultManager = folderPickerResultManager
        )
    }

    // Paywall ViewModel
    fun providePaywallViewModel(): PaywallViewModel {
        // Gathers every purchase use case except `getCustomerInfoUseCase`, along with auth, beta
        // preference and the restriction manager. All are cached instances.
        return PaywallViewModel(
            getProductsUseCase = getProductsUseCase,
            getSubscriptionProductsUseCase = getSubscriptionProductsUseCase,
            purchaseProductUseCase = purchaseProductUseCase,
            restorePurchasesUseCase = restorePurchasesUseCase,
            checkProEntitlementUseCase = checkProEntitlementUseCase,
            hasANYSyncSubscriptionUseCase = hasANYSyncSubscriptionUseCase,
            hasCloudSyncSubscriptionUseCase = hasCloudSyncSubscriptionUseCase,
            hasTeam3SubscriptionUseCase = hasTeam3SubscriptionUseCase,
            loginToPurchasesUseCase = loginToPurchasesUseCase,
            authManager = authProvider,
            isBetaUserPrefUseCase = isBetaUserPrefUseCase,
            canMakePaymentsUseCase = canMakePaymentsUseCase,
            restrictionManager = restrictionManager
        )
    }

    // Purchases repository
    fun purchasesRepository(): PurchasesRepository = purchasesRepository

    // RestrictionManager
    fun provideRestrictionManager(): com.ixvebex.collections.core.restrictions.RestrictionManager = restrictionManager

    // Beta Status
    fun provideGetBetaStatusUseCase(): GetBetaStatusUseCase = getBetaStatusUseCase
    
    // Check if user is marked as beta user
    fun provideIsBetaUserUseCase(): IsBetaUserPrefUseCase = isBetaUserPrefUseCase
    
    // Has Sync Access
    fun provideHasSyncAccessUseCase(): HasSyncAccessUseCase = hasSyncAccessUseCase
    
    // Auth/Logout
    fun provideSignOutUseCase(): SignOutUseCase = signOutUseCase
    
    // Has Sync Subscription (ANY sync-capable tier)
    fun provideHasANYSyncSubscriptionUseCase(): HasANYSyncSubscriptionUseCase = hasANYSyncSubscriptionUseCase
    
    // Schedule image upload
    fun provideScheduleImageUploadUseCase(): ScheduleImageUploadUseCase = scheduleImageUploadUseCase
    
    // Wizard ViewModel
    fun provideWizardViewModel(): WizardViewModel {
        // Built with no arguments, so nothing from this container is passed in.
        return WizardViewModel()
    }
    
    // Sync ViewModel
    fun provideSyncViewModel(): SyncViewModel {
        // Like `WizardViewModel`, this takes no collaborators from the container.
        return SyncViewModel()
    }
    
    // Auto Backup Manager
    fun provideAutoBackupManager(): com.ixvebex.collections.core.backup.AutoBackupManager = autoBackupManager
    
    // Restore Purchases
    fun provideRestorePurchasesUseCase(): RestorePurchasesUseCase = restorePurchasesUseCase
}

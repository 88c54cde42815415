/*
 * Drives the home screen with one HomeUiState flow that the screen reads, a one-shot event channel
 * for navigation, snackbars and errors, and a separate flow for Play app-update info. Construction
 * starts three jobs: loading collections, comparing the installed version with the saved one, and
 * checking for an app update. A collection load feeds the role map, the first-run wizard decision
 * and then the sync banner check, in that order. Deletion takes two steps: deleteCollection stores
 * a confirmation in the dialog state, and handleDeleteConfirm reads the id back from it to run the
 * delete. Every state change goes through updateState, which replaces the whole value with a
 * transformed copy.
 */
package com.ixvebex.collections.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.ixvebex.collections.App
import com.ixvebex.collections.R
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.errors.GeneralError
import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.VersionUpdateResult
import com.ixvebex.collections.core.data.model.membership.EffectiveRole
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.analytics.UpdateAnalyticsUseCase
import com.ixvebex.collections.core.data.usecases.auth.SignOutUseCase
import com.ixvebex.collections.core.data.usecases.collections.DeleteCollectionUseCase
import com.ixvebex.collections.core.data.usecases.collections.GetCollectionsUseCase
import com.ixvebex.collections.core.data.usecases.sync.HasSyncAccessUseCase
import com.ixvebex.collections.core.data.usecases.update.CheckAppUpdateUseCase
import com.ixvebex.collections.core.data.usecases.version.CheckVersionUpdateUseCase
import com.ixvebex.collections.core.data.usecases.version.SaveCurrentVersionUseCase
import com.ixvebex.collections.core.permissions.PermissionsManager
import com.ixvebex.collections.core.restrictions.RestrictionManager
import com.ixvebex.collections.core.utils.getString
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val getCollectionsUseCase: GetCollectionsUseCase,
    private val deleteCollectionUseCase: DeleteCollectionUseCase,
    private val permissionsManager: PermissionsManager,
    private val checkVersionUpdateUseCase: CheckVersionUpdateUseCase,
    private val saveCurrentVersionUseCase: SaveCurrentVersionUseCase,
    private val updateAnalyticsUseCase: UpdateAnalyticsUseCase,
    private val checkAppUpdateUseCase: CheckAppUpdateUseCase,
    private val signOutUseCase: SignOutUseCase,
    private val restrictionManager: RestrictionManager,
    private val preferencesManager: PreferencesManager,
    private val hasSyncAccessUseCase: HasSyncAccessUseCase,
    private val authManager: IAuthManager,
) : ViewModel() {

    // State
    private val _uiState = MutableStateFlow(HomeUiState())
    /**
     * Read-only view of the state; as a StateFlow, a new collector gets the current HomeUiState at
     * once.
     */
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // Events
    private val _uiEvent = Channel<HomeUiEvent>()
    /**
     * The channel is created with default capacity and read through receiveAsFlow, so each event
     * reaches one collector only and send suspends until the event is taken; this is why sendEvent
     * launches a coroutine for every event.
     */
    val uiEvent: Flow<HomeUiEvent> = _uiEvent.receiveAsFlow()

    private val _appUpdateInfo = MutableStateFlow<AppUpdateInfo?>(null)
    /**
     * Null means no update is offered; checkForAppUpdate sets it and clearAppUpdateInfo resets it.
     */
    val appUpdateInfo: StateFlow<AppUpdateInfo?> = _appUpdateInfo.asStateFlow()

    /**
     * Passed straight through from RestrictionManager instead of being copied into HomeUiState.
     */
    val isPro: StateFlow<Boolean> = restrictionManager.isPro

    /**
     * loadCollections and checkForAppUpdate launch coroutines that may finish in either order,
     * while checkVersionUpdate runs its check on the calling thread before the constructor
     * returns.
     */
    init {
        loadCollections()
        checkVersionUpdate()
        checkForAppUpdate()
    }

    /**
     * Logic:
     * - Show banner if: Authenticated AND !Pro AND !Dismissed AND TotalItems > 5
     */
    private fun checkSyncBannerVisibility(collections: List<Collection>) {
        // A separate coroutine, so loadCollections can go on to send the wizard event without
        // waiting for the auth, preference and access calls.
        viewModelScope.launch {
            try {
                // Get auth state directly from AuthManager
                val authState = authManager.authState.value
                // Anonymous users count as not signed in, and a null user fails too, because null
                // == false is false.
                val isAuthenticated = authState is AuthState.Authenticated && authState.user?.isAnonymous == false

                // Get dismissal state directly
                val isDismissed = preferencesManager.isSyncBannerDismissed()

                // Logic: Auth && !Pro && !Dismissed
                if (!isAuthenticated || isDismissed) {
                    // Returning here skips both the item count and the sync-access call.
                    updateState { it.copy(showSyncOffBanner = false) }
                    return@launch
                }

                // Calculate total items
                val totalItems = collections.sumOf { it.itemCount }

                // Show banner ONLY if items > 5
                if (totalItems <= 5) {
                    // Example: collections with itemCount 2 and 3 sum to 5, so the banner stays
                    // hidden; 3 and 4 sum to 7 and go on to the access check.
                    updateState { it.copy(showSyncOffBanner = false) }
                } else {
                    // Verify sync access
                    val hasPro = when (val result = hasSyncAccessUseCase()) {
                        is Result.Success -> result.data
                        else -> false
                    }
                    // Any result other than Success counts as no access, so the banner is shown
                    // when that call returns an error.
                    updateState { it.copy(showSyncOffBanner = !hasPro) }
                }
            } catch (e: Exception) {
                // An exception from the auth, preference or access calls is printed and hides the
                // banner instead of leaving the coroutine.
                e.printStackTrace()
                // Default to false on error
                updateState { it.copy(showSyncOffBanner = false) }
            }
        }
    }

    /**
     * The stored flag makes every later checkSyncBannerVisibility return early; the banner is
     * hidden once the preference write call returns.
     */
    fun dismissSyncBanner() {
        viewModelScope.launch {
            preferencesManager.setSyncBannerDismissed(true)
            updateState { it.copy(showSyncOffBanner = false) }
        }
    }

    private fun checkForAppUpdate() {
        viewModelScope.launch {
            val info = checkAppUpdateUseCase()
            // Stores whatever the use case returns, null included.
            _appUpdateInfo.value =
                info
        }
    }

    fun clearAppUpdateInfo() {
        _appUpdateInfo.value = null
    }

    /**
     * Fire-and-forget; loadCollections calls this on every load, before its own coroutine has
     * finished.
     */
    private fun updateAnalytics() {
        viewModelScope.launch {
            updateAnalyticsUseCase()
        }
    }

    /**
     * Kept only in memory for the life of this ViewModel, while the onboarding preference persists
     * across launches.
     */
    private var wizardRequested = false

    /**
     * Sets loading and clears any earlier error before the fetch; on success the role map, wizard
     * check, state write, banner check and wizard event follow in that order.
     */
    fun loadCollections() {
        viewModelScope.launch {
            updateState { it.copy(collectionsState = it.collectionsState.copy(isLoading = true, error = null)) }

            when (val result = getCollectionsUseCase()) {
                is Result.Success -> {
                    val collections = result.data

                    // Pre-fetch roles
                    val roles = mutableMapOf<String, EffectiveRole>()
                    // Roles are fetched one collection at a time and keyed by id, so a repeated id
                    // keeps the role looked up last.
                    collections.forEach { collection ->
                        roles[collection.id] = permissionsManager.getEffectiveRole(collection.id)
                    }

                    // Check for First Run
                    val isEmpty = collections.isEmpty()
                    // shouldShowOnboarding() is only queried when the list is empty, because &&
                    // stops early.
                    // init and the screen's first composition both load; only one of them opens the
                    // wizard, as the flag below is written in the background.
                    val shouldShowWizard = isEmpty && !wizardRequested && preferencesManager.shouldShowOnboarding()

                    // Handle state persistence for wizard
                    if (shouldShowWizard) {
                        wizardRequested = true
                        // A nested launch, so the state update and wizard event below don't wait
                        // for the two preference writes.
                        viewModelScope.launch {
                            // Disable onboarding trigger so it doesn't show again
                            preferencesManager.setShouldShowOnboarding(false)
                            // Enable add first item sheet trigger for Collections screen
                            preferencesManager.setShouldShowFirstItemSheet(true)
                        }
                    }

                    // Collections and roles are replaced wholesale, not merged with the earlier
                    // lists.
                    updateState {
                        it.copy(
                            collectionsState = it.collectionsState.copy(
                                isLoading = false,
                                collections = collections,
                                collectionRoles = roles,
                                error = null
                            )
                        )
                    }
                    // Given the freshly loaded list, not the value read back from state.
                    checkSyncBannerVisibility(collections)

                    if (shouldShowWizard) {
                        // Sent only after the state holding the empty list has been published.
                        sendEvent(HomeUiEvent.NavigateToWizard)
                    }
                }

                is Result.Error -> {
                    // The earlier collections list is kept; only the loading flag and the error
                    // change.
                    updateState {
                        it.copy(
                            collectionsState = it.collectionsState.copy(
                                isLoading = false,
                                error = result.exception.getErrorMessage()
                            )
                        )
                    }
                }
            }
        }
        // Runs right after the launch call returns, not after the load completes.
        updateAnalytics()
    }

    fun hideDialog() {
        updateState { it.copy(dialogState = DialogState.Hidden) }
    }

    /**
     * Called from init outside a coroutine, so checkVersionUpdateUseCase runs as a plain call and
     * only the version saves are launched.
     */
    private fun checkVersionUpdate() {
        when (val result = checkVersionUpdateUseCase()) {
            is VersionUpdateResult.FirstInstall -> {
                // A first install is marked as new and its version saved without showing a dialog.
                viewModelScope.launch {
                    preferencesManager.setIsNewInstall(true)
                    saveCurrentVersionUseCase()
                }
            }

            is VersionUpdateResult.Updated -> {
                // The dialog state is set before the new version is saved, and the version text is
                // passed exactly as written.
                updateState { it.copy(dialogState = DialogState.WhatsNew("0.9.37")) }
                viewModelScope.launch { saveCurrentVersionUseCase() }
            }

            is VersionUpdateResult.NoUpdate -> { /* Do nothing */
            }
        }
    }

    /**
     * Clears whichever dialog is showing, not only WhatsNew.
     */
    fun dismissWhatsNewDialog() {
        hideDialog()
    }

    /**
     * Only one collection's menu can be open, as each call replaces the previous Visible state.
     */
    fun showContextMenu(collection: Collection) {
        updateState {
            it.copy(
                contextMenuState = ContextMenuState.Visible(collection)
            )
        }
    }

    fun hideContextMenu() {
        updateState { it.copy(contextMenuState = ContextMenuState.Hidden) }
    }

    /**
     * The id comes from the dialog state, so a confirm while any other dialog is showing does
     * nothing.
     */
    fun handleDeleteConfirm() {
        val currentState = getUiStateValue().dialogState
        if (currentState is DialogState.DeleteConfirmation) {
            confirmDeleteCollection(currentState.collectionId)
        }
    }

    /**
     * Only opens the confirmation and closes the context menu; nothing is deleted until
     * handleDeleteConfirm.
     */
    fun deleteCollection(collectionId: String) {
        updateState {
            it.copy(
                dialogState = DialogState.DeleteConfirmation(collectionId),
                contextMenuState = ContextMenuState.Hidden
            )
        }
    }

    private fun confirmDeleteCollection(collectionId: String) {
        viewModelScope.launch {
            // Set Loading State inside the Dialog
            updateState {
                // The loading flag is set only while the confirmation is still showing; any other
                // dialog state is left unchanged.
                if (it.dialogState is DialogState.DeleteConfirmation) {
                    it.copy(dialogState = it.dialogState.copy(isLoading = true))
                } else {
                    it
                }
            }

            when (val result = deleteCollectionUseCase(collectionId)) {
                is Result.Success -> {
                    // Success: Remove from list & Dismiss Dialog
                    updateState { state ->
                        val updatedList = state.collectionsState.collections.filter { it.id != collectionId }
                        // The item is removed from the loaded list by id without a reload, and its
                        // entry stays in collectionRoles.
                        state.copy(
                            collectionsState = state.collectionsState.copy(collections = updatedList),
                            dialogState = DialogState.Hidden // Close on success
                        )
                    }
                    // Carries a string resource id; the screen turns it into text.
                    sendEvent(HomeUiEvent.ShowSnackbar(R.string.collection_delete_success))
                }

                is Result.Error -> {
                    // Failure: Reset Loading State

                    updateState { state ->
                        if (state.dialogState is DialogState.DeleteConfirmation) {
                            // The confirmation stays open with loading off, so the same dialog can
                            // be confirmed again.
                            state.copy(dialogState = state.dialogState.copy(isLoading = false))
                        } else {
                            // If the confirmation was replaced during the delete, whatever dialog
                            // took its place is closed.
                            state.copy(dialogState = DialogState.Hidden) // Close if dialog was lost
                        }
                    }
                    // Show error on the main screen scaffold
                    sendEvent(HomeUiEvent.ShowError(result.exception.getErrorMessage()))
                }
            }
        }
    }

    // Applies a transformation to the current UI state
    private fun updateState(update: (HomeUiState) -> HomeUiState) {
        // StateFlow emits only when the new state differs from the current one by equals, so a
        // transform that returns an equal copy notifies no one.
        _uiState.value = update(_uiState.value)
    }

    /**
     * Each event gets its own coroutine, so a send that is waiting for a collector never blocks
     * the caller.
     */
    private fun sendEvent(event: HomeUiEvent) {
        viewModelScope.launch {
            _uiEvent.send(event)
        }
    }

    private fun getUiStateValue(): HomeUiState = _uiState.value

    /**
     * The three GeneralError cases map to their own strings through the getString helper; any
     * other throwable gets the generic message from the application context.
     */
    private fun Throwable.getErrorMessage(): String {
        return when (this) {
            is GeneralError.InvalidName ->
                getString(R.string.error_label_empty)

            is GeneralError.UserNotAuthenticated ->
                getString(R.string.error_user_not_authenticated)

            is GeneralError.NetworkError ->
                getString(R.string.error_network)

            else ->
                App.get().applicationContext.getString(R.string.error_generic)

        }
    }

    /**
     * Fire-and-forget: the result is ignored and no state changes here.
     */
    fun signOut() {
        viewModelScope.launch {
            signOutUseCase()
        }
    }

    /**
     * Answered directly by PermissionsManager, not from the role map fetched during loading.
     */
    fun canEditCollection(collectionId: String): Boolean =
        permissionsManager.canEditCollection(collectionId)
    fun canDeleteCollection(collectionId: String): Boolean =
        permissionsManager.canDeleteCollection(collectionId)

    fun checkCollectionLimit(onAllowed: () -> Unit) {
        // No limit is checked here; the action is always allowed
        onAllowed()
    }

    /**
     * Sets restrictionType back to null; no other method in this class assigns it.
     */
    fun dismissRestrictionSheet() {
        updateState { it.copy(restrictionType = null) }
    }
}

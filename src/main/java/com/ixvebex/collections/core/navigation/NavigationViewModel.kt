/*
 * Listens to the auth manager's state flow and, for each emitted state, connects or disconnects
 * the BrileFen client and decides which root the navigation back stack should have. Authenticated
 * and offline-authenticated states go through processAuthenticatedState, which branches into the
 * anonymous or account flow. Unauthenticated states force the Auth root. The back stack store is
 * built lazily on viewModelScope with the saved state handle.
 */
package com.ixvebex.collections.core.navigation

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.auth.AuthUser
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.usecases.membership.RefreshHasMembership
import com.ixvebex.collections.core.data.usecases.purchases.RestorePurchasesUseCase
import com.ixvebex.collections.core.data.usecases.sync.HasSyncAccessUseCase
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NavigationViewModel(
    private val savedStateHandle: SavedStateHandle,
    private val preferencesManager: PreferencesManager,
    private val restorePurchasesUseCase: RestorePurchasesUseCase,
    private val hasSyncAccessUseCase: HasSyncAccessUseCase,
    private val refreshHasMembership: RefreshHasMembership,
) : ViewModel() {
    val navBackStackStore: NavBackStackStore by lazy {
        NavBackStackStore(
            scope = viewModelScope,
            savedStateHandle = savedStateHandle,
        )
    }

    init {
        observeAuthAndDriveNavigation()
    }

    private fun observeAuthAndDriveNavigation() {
        val authManager = DI.provideAuthManager()
        viewModelScope.launch {
            // Starts as null, so the first state collected is never a login transition, even when
            // it is Authenticated.
            var oldState: AuthState? = null
            authManager.authState.collect {
                Log.d("auth", "observeAuthAndDriveNavigation: $it")
                val isLoginTransition = isLoginTransition(oldState, it)
                when (it) {
                    is AuthState.Authenticated ->
                        processAuthenticatedState(this, isLoginTransition, it.user)

                    is AuthState.OfflineAuthenticated ->
                        processAuthenticatedState(this, isLoginTransition, it.user)

                    is AuthState.Unauthenticated -> {
                        BrileFenClient.disconnect()
                        // Only reset to Auth if it isn't already on top of the stack
                        val currentStack = navBackStackStore.backStack.value
                        // Resetting only when Auth is not already on top avoids rebuilding the
                        // stack when Unauthenticated is emitted again.
                        if (currentStack.isEmpty() || currentStack.last() != AuthNavKey) {
                            navBackStackStore.setRoot(AuthNavKey)
                        }
                    }

                    is AuthState.Loading -> Unit
                }
                // Updated only after the state is handled, so the next emission is compared with
                // this one.
                oldState = it
            }
        }
    }

    private suspend fun processAuthenticatedState(
        scope: CoroutineScope,
        isLoginTransition: Boolean,
        user: AuthUser,
    ) {
        // Both flows use this snapshot, which is taken before any suspension. Stack changes made
        // during the purchase restore or membership refresh are not seen.
        val currentStack = navBackStackStore.backStack.value

        // The beta status call runs as a child of the collector's coroutine and is never awaited.
        scope.launch {
            val getBetaStatusUseCase = DI.provideGetBetaStatusUseCase()
            getBetaStatusUseCase()
        }

        if (isLoginTransition) {
            scope.launch {
                preferencesManager.setShouldShowOnboarding(true)
            }
        }

        if (user.isAnonymous) {
            handleAnonymousFlow(currentStack)
        } else {
            handleAccountFlow(scope, isLoginTransition, currentStack)
        }
    }

    private suspend fun handleAccountFlow(
        scope: CoroutineScope,
        isLoginTransition: Boolean,
        currentStack: List<AppNavKey>,
    ) {
        // The membership refresh runs at the same time as the purchase restore, which happens only
        // on login.
        val membershipRefresh = scope.launch { refreshHasMembership() }
        if (isLoginTransition) {
            restorePurchasesUseCase()
        }
        // Sync access reads the membership flag that the refresh stores.
        membershipRefresh.join()

        val isSyncEnabledResult = hasSyncAccessUseCase()
        // Any result other than Success counts as no sync access.
        val isSyncEnabled = if (isSyncEnabledResult is Result.Success) isSyncEnabledResult.data else false
        BrileFenClient.connect(isSyncEnabled)
        // On login the root is always replaced, with Sync or Home. Otherwise only an empty stack
        // or Splash on top is replaced, so the screen the user is on survives repeated emissions.
        if (isLoginTransition) {
            if (isSyncEnabled) {
                navBackStackStore.setRoot(SyncNavKey)
            } else {
                navBackStackStore.setRoot(HomeNavKey)
            }
        } else if (currentStack.isEmpty() || currentStack.last() == SplashNavKey) {
            navBackStackStore.setRoot(HomeNavKey)
        }
    }

    private suspend fun handleAnonymousFlow(currentStack: List<AppNavKey>) {
        BrileFenClient.connect(false)
        // Anonymous users leave Splash or Auth for Home. Sync stays off for them.
        if (currentStack.isEmpty() || currentStack.last() == SplashNavKey || currentStack.last() == AuthNavKey) {
            navBackStackStore.setRoot(HomeNavKey)
        }
    }

    /**
     * Only Unauthenticated followed by Authenticated counts. Null→Authenticated,
     * Loading→Authenticated and any change to OfflineAuthenticated do not.
     */
    internal fun isLoginTransition(
        oldState: AuthState?,
        newState: AuthState,
    ): Boolean = oldState is AuthState.Unauthenticated && newState is AuthState.Authenticated
}

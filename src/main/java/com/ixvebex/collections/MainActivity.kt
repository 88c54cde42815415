/*
 * Hosts the whole Compose UI in one activity and ties two pieces of background work to the
 * activity's visibility. onCreate turns on edge-to-edge drawing, builds the navigation view model
 * and hands its back-stack store to NavigationHost through a composition local. onStart and onStop
 * launch on appScope rather than a lifecycle scope, so that work keeps running after the activity
 * stops or is destroyed.
 */
package com.ixvebex.collections

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.di.DI
import com.ixvebex.collections.core.navigation.LocalNavBackStackStore
import com.ixvebex.collections.core.navigation.NavigationHost
import com.ixvebex.collections.core.navigation.NavigationViewModel
import com.ixvebex.collections.core.theme.AppTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Scoped to the activity, so the back stack and its saved state outlive configuration changes.
            val navigationViewModel: NavigationViewModel = viewModel {
                // createSavedStateHandle reads the CreationExtras that this initializer block
                // receives, so it only works inside the block.
                DI.provideNavigationViewModel(createSavedStateHandle())
            }
            AppTheme {
                // NavigationHost and the screens under it read the back stack through
                // LocalNavBackStackStore, and this provider binds that local to the view model's
                // store.
                CompositionLocalProvider(LocalNavBackStackStore provides navigationViewModel.navBackStackStore) {
                    NavigationHost()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Coming to the foreground: the daily auto-backup runs when it is due, once a user is signed in
        // (building the backup parts reads the current user).
        appScope.launch {
            // first suspends until the auth state is no longer Loading, so on a cold start the
            // check waits for the session instead of skipping the backup. Any settled state other
            // than Unauthenticated goes ahead.
            if (DI.authManager().authState.first { it !is AuthState.Loading } !is AuthState.Unauthenticated) {
                DI.provideAutoBackupManager().tryTriggerAutoBackup()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Going to the background: with sync access, the keep-connection worker holds the sync
        // connection a minute longer (it skips signed-out and anonymous users itself).
        appScope.launch {
            // The use case is invoked as a function. An Error result, or any Success whose data is
            // not true, leaves the worker unscheduled.
            if ((DI.provideHasSyncAccessUseCase()() as? Result.Success)?.data == true) {
                DI.workManagerRepository().scheduleKeepConnectionWorker()
            }
        }
    }
}

/*
 * Suspending function object that opens the held DrawerState when invoked.
 */
package com.ixvebex.collections.ui.home

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

/** Opens the navigation drawer. */
class HomeScreenOpenDrawer(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the open animation finishes or is cancelled.
        drawerState.open()
    }
}

/*
 * Suspending function object that closes the held DrawerState when invoked.
 */
package com.ixvebex.collections.ui.home

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

/** Closes the navigation drawer. */
class HomeScreenCloseDrawer12(
    private val drawerState: DrawerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the close animation finishes or is cancelled.
        drawerState.close()
    }
}

/*
 * Closes the given Material 3 drawer; being a suspend function, it needs a coroutine.
 */
package com.ixvebex.collections.ui.home

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer9(drawerState: DrawerState) {
    drawerState.close()
}

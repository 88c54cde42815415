@file:JvmName("NavBackStackStoreKt")

package com.ixvebex.collections.core.navigation

import androidx.compose.runtime.compositionLocalOf

/** Key used in [androidx.lifecycle.SavedStateHandle] to persist the navigation back stack. */
internal const val BACK_STACK_KEY = "navigation_back_stack"

/**
 * No default is supplied: reading this without a provider throws.
 */
val LocalNavBackStackStore = compositionLocalOf<NavBackStackStore> {
    error("NavBackStackStore not provided")
}

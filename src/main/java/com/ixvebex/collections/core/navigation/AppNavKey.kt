/*
 * Sealed root of the app's navigation keys, so every implementer stays in this module and package.
 */
package com.ixvebex.collections.core.navigation

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
sealed interface AppNavKey : NavKey

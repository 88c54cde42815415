/*
 * Serializable, argument-free singleton navigation key for the debug destination.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data object DebugNavKey : AppNavKey

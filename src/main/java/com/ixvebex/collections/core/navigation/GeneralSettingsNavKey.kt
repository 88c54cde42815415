/*
 * Singleton serializable navigation key for general settings; it carries no arguments.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data object GeneralSettingsNavKey : AppNavKey

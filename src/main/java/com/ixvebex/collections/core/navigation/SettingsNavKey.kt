/*
 * Serializable singleton navigation key; as a data object it carries no arguments.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SettingsNavKey : AppNavKey

/*
 * Serializable key that implements AppNavKey and holds one table name string.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class DebugTableNavKey(val tableName: String) : AppNavKey

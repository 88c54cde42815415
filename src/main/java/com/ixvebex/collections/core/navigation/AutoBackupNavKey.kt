/*
 * Serializable, argument-free singleton navigation key for the auto backup destination.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data object AutoBackupNavKey : AppNavKey

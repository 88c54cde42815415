package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation key for the backup import screen.
 */
@Serializable
data object ImportBackupNavKey : AppNavKey

package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Nav key for the Export Backup screen. */
@Serializable
data object ExportBackupNavKey : AppNavKey

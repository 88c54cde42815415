package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Sync screen. */
@Serializable
data object SyncNavKey : AppNavKey

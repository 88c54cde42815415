package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation key representing the primary Home destination.
 */
@Serializable
data object HomeNavKey : AppNavKey

package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Navigation key for the invite member screen. */
@Serializable
data object InviteMemberNavKey : AppNavKey

/*
 * Serializable key holding one member ID string; equal IDs give equal keys.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class EditMemberNavKey(val memberId: String) : AppNavKey

/*
 * Serializable navigation key with no arguments; as a data object it has one shared instance.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable data object MembersNavKey : AppNavKey

/*
 * Serializable nav key; isSignUpMode defaults to false when not given.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data class EmailAuthNavKey(val isSignUpMode: Boolean = false) : AppNavKey

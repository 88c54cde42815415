/*
 * Serializable, argument-free navigation key for the about destination, shared as one singleton.
 */
package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

@Serializable
data object AboutNavKey : AppNavKey

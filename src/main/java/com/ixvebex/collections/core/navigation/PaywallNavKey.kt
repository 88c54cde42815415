/*
 * Serializable navigation key whose optional restriction type defaults to null when none is given.
 */
package com.ixvebex.collections.core.navigation

import com.ixvebex.collections.core.restrictions.RestrictionType

import kotlinx.serialization.Serializable

@Serializable
data class PaywallNavKey(
    val source: RestrictionType? = null,
) : AppNavKey

/*
 * Defines a closed, serializable set of restriction kinds; each kind is a stateless singleton data
 * object, so a `when` over them can be exhaustive without an else branch.
 */
package com.ixvebex.collections.core.restrictions

import kotlinx.serialization.Serializable

@Serializable
sealed class RestrictionType {
    @Serializable
    data object Items : RestrictionType()
    @Serializable
    data object Photos : RestrictionType()
    @Serializable
    data object Members : RestrictionType()
    @Serializable
    data object FolderImage : RestrictionType()
    @Serializable
    data object MultiSelect : RestrictionType()
    @Serializable
    data object Export : RestrictionType()
}

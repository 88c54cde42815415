/*
 * Pairs a collection's name with the role a member holds in it.
 */
package com.ixvebex.collections.ui.members

import com.ixvebex.collections.core.data.model.membership.Role

data class CollectionAccess(
    val collectionName: String,
    val role: Role
)

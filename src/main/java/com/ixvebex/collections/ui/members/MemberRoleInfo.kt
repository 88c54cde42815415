/*
 * Lists a member's access entries, one per collection; an empty list means the member has no
 * collection access.
 */
package com.ixvebex.collections.ui.members

data class MemberRoleInfo(
    val collections: List<CollectionAccess>
)

/*
 * Holds one user's membership in a collection, with its role and status; status defaults to ACTIVE
 * and collectionName to null.
 */
package com.ixvebex.collections.core.data.model.membership

data class Membership(
    val id: String,
    val collectionId: String,
    val userId: String,
    val role: Role,
    val status: MembershipStatus = MembershipStatus.ACTIVE,
    val inviterId: String?,
    val createdAt: String,
    val memberEmail: String,
    val ownerEmail: String,
    val collectionName: String? = null,
)

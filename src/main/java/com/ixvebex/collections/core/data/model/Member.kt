package com.ixvebex.collections.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Member - Groupe partage / Team+3.
 */
@Serializable
data class Member(
    val id: String,
    @SerialName("owner_id") val ownerId: String,
    @SerialName("user_id") val userId: String,
    val email: String,
    val alias: String?,
    @SerialName("created_at") val createdAt: String
)

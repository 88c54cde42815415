/*
 * Holds four boolean flags: the Pro entitlement and three subscription kinds.
 */
package com.ixvebex.collections.core.data.model

data class PurchaseResult(
    val hasProEntitlement: Boolean,
    val hasANYSyncSubscription: Boolean,
    val hasCloudSyncSubscription: Boolean,
    val hasTeam3Subscription: Boolean
)

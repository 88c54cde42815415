package com.ixvebex.collections.core.data.repositories

import com.revenuecat.purchases.CustomerInfo

private const val PRO_ENTITLEMENT_ID = "Pro"
private const val PRO_PRODUCT_ID = "com.ixvebex.collections.pro"
private const val SYNC_SUBSCRIPTION_PREFIX = "com.ixvebex.collections.sync"

/**
 * Ids use the "product:basePlan" form; both share SYNC_SUBSCRIPTION_PREFIX.
 */
private const val TEAM3_SUBSCRIPTION_ID = "com.ixvebex.collections.sync:sync-members-3"
private const val SYNC_SUBSCRIPTION_ID = "com.ixvebex.collections.sync:cloud-sync-yearly"

fun CustomerInfo.hasProEntitlement(): Boolean {
    // A missing entitlement yields null, which compares as false.
    return entitlements[PRO_ENTITLEMENT_ID]?.isActive == true
}
fun CustomerInfo.hasANYSyncSubscription(): Boolean {
    // Substring match, so the team plan counts here too.
    return activeSubscriptions.any { it.contains(SYNC_SUBSCRIPTION_PREFIX) }
}
fun CustomerInfo.hasCloudSyncSubscription(): Boolean {
    // Exact match: the team plan id does not count.
    return activeSubscriptions.contains(SYNC_SUBSCRIPTION_ID)
}

// --- Checks for each specific subscription ---
fun CustomerInfo.hasTeam3Subscription(): Boolean {
    return activeSubscriptions.contains(TEAM3_SUBSCRIPTION_ID)
}

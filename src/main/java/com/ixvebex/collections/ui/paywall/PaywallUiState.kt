package com.ixvebex.collections.ui.paywall

import com.revenuecat.purchases.models.StoreProduct

/**
 * Immutable snapshot with only val fields, so each change needs a new instance, such as from
 * copy(). Starts loading with no products or prices. The tier flags are separate booleans, and
 * nothing here keeps them mutually exclusive.
 */
data class PaywallUiState(
    val isLoading: Boolean = true,
    val isPurchasing: Boolean = false,
    val isRestoring: Boolean = false,
    // Lifetime product
    val lifetimeProduct: StoreProduct? = null,
    val lifetimeProductPrice: String? = null,
    // Current subscription state
    val hasLifetimePro: Boolean = false,
    val hasSyncSubscription: Boolean = false,
    // Cloud Sync tier active
    val hasCloudSyncSubscription: Boolean = false,
    // Team 3 tier active
    val hasTeam3Subscription: Boolean = false,
    val syncExpirationDate: String? = null,
    // Subscriptions
    val yearlySubscriptionProduct: StoreProduct? = null,
    val yearlySubscriptionPrice: String? = null,
    val team3SubscriptionProduct: StoreProduct? = null,
    val team3SubscriptionPrice: String? = null,
    // Error message
    val errorMessage: String? = null,
    val purchaseSuccessful: Boolean = false,
    val restoreSuccessful: Boolean = false,
    // Beta user acceptance
    val isBetaUser: Boolean = false,
    val showBetaSheet: Boolean = false,
    val isAnonymous: Boolean = false,
    // Whether the purchase SDK is available
    val isBillingAvailable: Boolean = true,
    // Item limit of the free plan
    val freeItemsLimit: Int = 150
)

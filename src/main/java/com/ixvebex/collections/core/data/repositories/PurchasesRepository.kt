package com.ixvebex.collections.core.data.repositories

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getCustomerInfoWith
import com.revenuecat.purchases.getProductsWith
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.logOutWith
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.purchaseWith
import com.revenuecat.purchases.restorePurchasesWith
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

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

/**
 * Both flows start false and are written only by updateEntitlementStatus, on every successful
 * customer-info, purchase, restore or login result.
 */
class PurchasesRepository(
    private val context: Context
) {
    // Use StateFlow to represent subscription status
    private val _isProUser = MutableStateFlow(false)
    val isProUser: StateFlow<Boolean> = _isProUser.asStateFlow()
    
    private val _hasAnySyncSubscription = MutableStateFlow(false)
    val hasSyncSubscription: StateFlow<Boolean> = _hasAnySyncSubscription.asStateFlow()

    /**
     * Assigning the listener replaces any listener already set on the shared instance, so a second
     * repository takes over updates from the first.
     */
    init {
        // Listen for customer info updates
        Purchases.sharedInstance.updatedCustomerInfoListener = UpdatedCustomerInfoListener { customerInfo ->
            updateEntitlementStatus(customerInfo)
        }
        
        // Initial check
        refreshEntitlementStatus()
    }

    /**
     * Updates the entitlement status from CustomerInfo
     *
     * @param customerInfo Customer info from RevenueCat
     */
    private fun updateEntitlementStatus(customerInfo: CustomerInfo) {
        val hasProEntitlement = customerInfo.hasProEntitlement()
        val hasSyncSubscription = customerInfo.hasANYSyncSubscription()
        
        // Both flows are set from the same CustomerInfo, so they always describe one snapshot.
        _isProUser.value = hasProEntitlement
        _hasAnySyncSubscription.value = hasSyncSubscription
    }

    /**
     * Checks if the customer has an active Cloud Sync subscription
     *
     * @return True if the user has a Cloud Sync subscription, false otherwise
     */
    suspend fun hasCloudSyncSubscription(): Boolean {
        // Any failure, network errors included, reads as "no subscription", so callers cannot tell
        // an error from a lapsed plan.
        return try {
            val customerInfo = getCustomerInfo()
            customerInfo.hasCloudSyncSubscription()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Checks if the customer has an active Team 3 subscription
     *
     * @return True if the user has a Team 3 subscription, false otherwise
     */
    suspend fun hasTeam3Subscription(): Boolean {
        return try {
            val customerInfo = getCustomerInfo()
            customerInfo.hasTeam3Subscription()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * Refresh entitlement status from RevenueCat
     */
    fun refreshEntitlementStatus() {
        // On error the flows keep their last values, which is false right after construction.
        Purchases.sharedInstance.getCustomerInfoWith(
            onError = { /* Silently handle error */ },
            onSuccess = { customerInfo ->
                updateEntitlementStatus(customerInfo)
            }
        )
    }
    
    /**
     * Get customer info with entitlement details
     */
    suspend fun getCustomerInfo(): CustomerInfo = suspendCoroutine { continuation ->
        Purchases.sharedInstance.getCustomerInfoWith(
            onError = { error ->
                continuation.resumeWithException(PurchasesException(error))
            },
            onSuccess = { customerInfo ->
                // Update entitlement status
                updateEntitlementStatus(customerInfo)
                continuation.resume(customerInfo)
            }
        )
    }

    /**
     * Get Pro product details
     */
    suspend fun getProducts(): List<StoreProduct> = suspendCoroutine { continuation ->
        // Product ID of the Pro in-app purchase
        val productIds = listOf("com.ixvebex.collections.pro")
        // The ID must match the store's one-time product, and it is queried as INAPP. Unknown IDs
        // are simply missing from the result.
        Purchases.sharedInstance.getProductsWith(
            productIds = productIds,
            productType = ProductType.INAPP,
            onError = { error ->
                continuation.resumeWithException(PurchasesException(error))
            },
            onSuccess = { products -> continuation.resume(products) }
        )
    }

    /**
     * Get subscription products (Cloud Sync)
     */
    suspend fun getSubscriptionProducts(): List<StoreProduct> = suspendCoroutine { continuation ->
        // Format is [productId]:[basePlanId] for Google Play subscriptions
        // Include both the yearly sync and the 3-member team plans
        val productIds = listOf(
            "com.ixvebex.collections.sync:cloud-sync-yearly",
            "com.ixvebex.collections.sync:sync-members-3"
        )
        // Subscription IDs are queried as SUBS, and the two must stay in step with the plans
        // checked by the Cloud Sync and Team 3 methods.
        Purchases.sharedInstance.getProductsWith(
            productIds = productIds,
            productType = ProductType.SUBS,
            onError = { error ->
                continuation.resumeWithException(PurchasesException(error))
            },
            onSuccess = { products -> continuation.resume(products) }
        )
    }

    /**
     * Purchase a product
     */
    suspend fun purchase(activity: Activity, storeProduct: StoreProduct): CustomerInfo = suspendCoroutine { continuation ->
        val purchaseParams = PurchaseParams.Builder(activity, storeProduct).build()
        
        // Exactly one callback resumes the continuation. Resuming twice would throw, so any new
        // branch must not resume again.
        Purchases.sharedInstance.purchaseWith(
            purchaseParams,
            onError = { error, userCancelled ->
                if (userCancelled) {
                    // Cancellation gets its own exception type so callers can skip showing an
                    // error for it.
                    continuation.resumeWithException(UserCancelledException())
                } else {
                    continuation.resumeWithException(PurchasesException(error))
                }
            },
            onSuccess = { _, customerInfo -> 
                // Update entitlement status
                updateEntitlementStatus(customerInfo)
                continuation.resume(customerInfo) 
            }
        )
    }

    /**
     * Restore purchases
     */
    suspend fun restorePurchases(): CustomerInfo = suspendCoroutine { continuation ->
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error ->
                continuation.resumeWithException(PurchasesException(error))
            },
            onSuccess = { customerInfo -> 
                // Update entitlement status
                updateEntitlementStatus(customerInfo)
                continuation.resume(customerInfo) 
            }
        )
    }

    /**
     * Check if the user has the pro entitlement
     */
    fun hasProEntitlement(): Boolean {
        // Reads the cached flow without a network call, so it stays false until the first customer
        // info arrives.
        return _isProUser.value
    }
    
    /**
     * Check if the user has the sync subscription
     */
    fun hasSyncEntitlement(): Boolean {
        return _hasAnySyncSubscription.value
    }

    /**
     * Log in a customer with a specific user ID
     */
    suspend fun logIn(userId: String): CustomerInfo = suspendCoroutine { continuation ->
        Purchases.sharedInstance.logInWith(
            appUserID = userId,
            onError = { error ->
                continuation.resumeWithException(PurchasesException(error))
            },
            onSuccess = { customerInfo, _ ->
                // Update entitlement status
                updateEntitlementStatus(customerInfo)
                continuation.resume(customerInfo)
            }
        )
    }

    /**
     * Log out the current customer
     */
    fun logOut() {
        // Neither callback touches the flows, so they keep the previous user's entitlements until
        // new customer info arrives; logout errors are dropped.
        Purchases.sharedInstance.logOutWith(
            onError = { /* Silently handle error */ },
            onSuccess = { }
        )
    }

    /**
     * There is no error callback, so this suspends until the platform check reports a result.
     */
    suspend fun canMakePayments(): Boolean = suspendCoroutine { continuation ->
        Purchases.canMakePayments(context) { continuation.resume(it) }
    }
}

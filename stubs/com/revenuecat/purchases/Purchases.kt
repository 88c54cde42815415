// Stand-in for the RevenueCat purchases SDK over Google Play Billing, a billing service that can't be had here.
// A plain replacement with only the members the app calls: it lists the products the app asks for, answers
// unpaid (no active entitlement or subscription), ends every purchase as not completed and restores nothing.
// Nothing in it grants access except a test's own call to Purchases.grantForTestOnly.
package com.revenuecat.purchases

import android.content.Context
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct

enum class ProductType { INAPP, SUBS }

class PurchasesError(val message: String)

class EntitlementInfo(val identifier: String, val isActive: Boolean)

class CustomerInfo(val entitlements: Map<String, EntitlementInfo>, val activeSubscriptions: Set<String>)

class PurchaseParams private constructor(val storeProduct: StoreProduct) {
    class Builder(@Suppress("unused") private val activity: android.app.Activity, private val storeProduct: StoreProduct) {
        fun build() = PurchaseParams(storeProduct)
    }
}

class Purchases private constructor(val apiKey: String) {
    /**
     * The SDK's anonymous ids start with $RCAnonymousID: followed by a generated part; this stub
     * uses one fixed id for every anonymous user.
     */
    var appUserID: String = "\$anonymous"
        private set
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
    private val grantedEntitlements = mutableSetOf<String>()
    private val grantedSubscriptions = mutableSetOf<String>()

    internal val customerInfo: CustomerInfo
        get() = synchronized(this) {
            CustomerInfo(grantedEntitlements.associateWith { EntitlementInfo(it, true) }, grantedSubscriptions.toSet())
        }

    /**
     * Granted entitlements stay with the instance across logIn and logOut, whereas the SDK fetches
     * customer info for each app user id.
     */
    internal fun logIn(userId: String) { appUserID = userId }
    internal fun logOut() { appUserID = "\$anonymous" }

    /**
     * TEST ONLY: the one way to make this stand-in answer paid. Adds an active entitlement and/or an active
     * subscription id for this configured instance (a new configure starts unpaid again) and tells the listener.
     */
    fun grantForTestOnly(entitlementId: String? = null, subscriptionId: String? = null) {
        synchronized(this) {
            entitlementId?.let { grantedEntitlements += it }
            subscriptionId?.let { grantedSubscriptions += it }
        }
        updatedCustomerInfoListener?.onReceived(customerInfo)
    }

    companion object {
        @Volatile
        private var instance: Purchases? = null

        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException("Purchases.configure was not called")

        /**
         * Starts a new, unpaid customer; the API key is only kept, nothing is checked against it. A listener set on
         * an earlier instance (the app's repository outlives its Application in tests) carries over and is told.
         */
        fun configure(context: Context, apiKey: String): Purchases = Purchases(apiKey).also { new ->
            new.updatedCustomerInfoListener = instance?.updatedCustomerInfoListener
            instance = new
            new.updatedCustomerInfoListener?.onReceived(new.customerInfo)
        }

        /** The stand-in takes part in every purchase flow, so it reports payments as possible. */
        fun canMakePayments(context: Context, callback: (Boolean) -> Unit) = callback(true)
    }
}

fun Purchases.getCustomerInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
    onSuccess(customerInfo)

/** Lists one product of [productType] for each id asked for; no price is known here. */
fun Purchases.getProductsWith(
    productIds: List<String>,
    productType: ProductType,
    onError: (PurchasesError) -> Unit,
    onSuccess: (List<StoreProduct>) -> Unit,
) = onSuccess(productIds.map { StoreProduct(it, productType, Price("—")) })

/** No billing service stands behind this: every purchase ends as not completed. */
fun Purchases.purchaseWith(
    purchaseParams: PurchaseParams,
    onError: (PurchasesError, Boolean) -> Unit,
    onSuccess: (Any?, CustomerInfo) -> Unit,
) = onError(PurchasesError("Purchase of ${purchaseParams.storeProduct.id} not completed: no billing service here"), false)

fun Purchases.restorePurchasesWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) =
    onSuccess(customerInfo)

/**
 * The second onSuccess argument is always false here; the SDK sets it to true when logging in
 * created a new user.
 */
fun Purchases.logInWith(appUserID: String, onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo, Boolean) -> Unit) {
    logIn(appUserID)
    onSuccess(customerInfo, false)
}

fun Purchases.logOutWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
    logOut()
    onSuccess(customerInfo)
}

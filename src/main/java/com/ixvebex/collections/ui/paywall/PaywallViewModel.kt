package com.ixvebex.collections.ui.paywall

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.analytics.AppAnalytics
import com.ixvebex.collections.core.data.repositories.UserCancelledException
import com.ixvebex.collections.core.data.usecases.profile.IsBetaUserPrefUseCase
import com.ixvebex.collections.core.data.usecases.purchases.CanMakePaymentsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.CheckProEntitlementUseCase
import com.ixvebex.collections.core.data.usecases.purchases.GetProductsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.GetSubscriptionProductsUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasANYSyncSubscriptionUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasCloudSyncSubscriptionUseCase
import com.ixvebex.collections.core.data.usecases.purchases.HasTeam3SubscriptionUseCase
import com.ixvebex.collections.core.data.usecases.purchases.LoginToPurchasesUseCase
import com.ixvebex.collections.core.data.usecases.purchases.PurchaseProductUseCase
import com.ixvebex.collections.core.data.usecases.purchases.RestorePurchasesUseCase
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.restrictions.RestrictionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Paywall screen.
 *
 * Manages all paywall-related state and purchase operations.
 * Delegates to use cases for business logic.
 *
 * Responsibilities:
 * - Fetch products from use cases
 * - Handle purchase flows with the Result pattern
 * - Handle restore purchases
 * - Provide UI state to View
 */
class PaywallViewModel(
    private val getProductsUseCase: GetProductsUseCase,
    private val getSubscriptionProductsUseCase: GetSubscriptionProductsUseCase,
    private val purchaseProductUseCase: PurchaseProductUseCase,
    private val restorePurchasesUseCase: RestorePurchasesUseCase,
    private val checkProEntitlementUseCase: CheckProEntitlementUseCase,
    private val hasANYSyncSubscriptionUseCase: HasANYSyncSubscriptionUseCase,
    private val hasCloudSyncSubscriptionUseCase: HasCloudSyncSubscriptionUseCase,
    private val hasTeam3SubscriptionUseCase: HasTeam3SubscriptionUseCase,
    private val loginToPurchasesUseCase: LoginToPurchasesUseCase,
    private val authManager: IAuthManager,
    private val isBetaUserPrefUseCase: IsBetaUserPrefUseCase,
    private val canMakePaymentsUseCase: CanMakePaymentsUseCase,
    private val restrictionManager: RestrictionManager,
) : ViewModel() {

    /**
     * Private mutable state
     */
    private val _uiState = MutableStateFlow(PaywallUiState())

    /**
     * Public immutable state for UI observation
     */
    val uiState: StateFlow<PaywallUiState> = _uiState.asStateFlow()

    /**
     * Products load once per ViewModel instance. A configuration change keeps the loaded state
     * instead of reloading.
     */
    init {
        loadProducts()
    }

    /**
     * Load products and check entitlements
     */
    private fun loadProducts() {
        viewModelScope.launch {
            val freeItemsLimit = restrictionManager.getFreeItemsLimit()
            // freeItemsLimit is set before the slow calls so the UI can show it while isLoading is
            // true. The final update sets it again from the same value.
            _uiState.update { it.copy(isLoading = true, errorMessage = null, freeItemsLimit = freeItemsLimit) }

            val isBetaUser = isBetaUserPrefUseCase()
            val isAnonymousSession = authManager.getCurrentUser().isAnonymous
            val canMakePayments = canMakePaymentsUseCase()
            // A failed entitlement check counts as false, the same as a confirmed "no". So an
            // error here hides nothing behind a spinner and never grants access.
            val hasProEntitlement = (checkProEntitlementUseCase() as? com.ixvebex.collections.core.common.Result.Success)?.data == true
            val hasANYSyncSubscription = (hasANYSyncSubscriptionUseCase() as? com.ixvebex.collections.core.common.Result.Success)?.data == true
            val hasCloudSyncSubscription = (hasCloudSyncSubscriptionUseCase() as? com.ixvebex.collections.core.common.Result.Success)?.data == true
            val hasTeam3Subscription = (hasTeam3SubscriptionUseCase() as? com.ixvebex.collections.core.common.Result.Success)?.data == true

            // Only the first lifetime product is used. An error or an empty list leaves it null,
            // and purchaseLifetime then does nothing.
            val lifetimeProduct = (getProductsUseCase() as? com.ixvebex.collections.core.common.Result.Success)?.data?.firstOrNull()
            val subscriptionProducts = (getSubscriptionProductsUseCase() as? com.ixvebex.collections.core.common.Result.Success)?.data
            // Subscription products are matched by position: index 0 is yearly and index 1 is Team
            // 3. If the use case returns them in another order, the prices and purchases go to the
            // wrong tiers. With only one product, team3Product stays null.
            val yearlyProduct = subscriptionProducts?.getOrNull(0)
            val team3Product = subscriptionProducts?.getOrNull(1)

            val lifetimePrice = lifetimeProduct?.price?.formatted
            val yearlyPrice = yearlyProduct?.price?.formatted
            val team3Price = team3Product?.price?.formatted

            _uiState.update { state ->
                state.copy(
                    isLoading = false,
                    lifetimeProduct = lifetimeProduct,
                    lifetimeProductPrice = lifetimePrice,
                    hasLifetimePro = hasProEntitlement,
                    hasSyncSubscription = hasANYSyncSubscription,
                    hasCloudSyncSubscription = hasCloudSyncSubscription,
                    hasTeam3Subscription = hasTeam3Subscription,
                    yearlySubscriptionProduct = yearlyProduct,
                    yearlySubscriptionPrice = yearlyPrice,
                    team3SubscriptionProduct = team3Product,
                    team3SubscriptionPrice = team3Price,
                    isBetaUser = isBetaUser,
                    showBetaSheet = isBetaUser && !hasProEntitlement,
                    isAnonymous = isAnonymousSession,
                    isBillingAvailable = canMakePayments,
                    freeItemsLimit = freeItemsLimit
                )
            }
        }
    }

    /**
     * Purchase lifetime access
     *
     * 1. Set loading state
     * 2. Call use case
     * 3. Handle Result (success or error)
     * 4. Update UI state (success flag, no auto-callback)
     *
     * @param activity Activity context
     */
    fun purchaseLifetime(activity: Activity) {
        // This is a no-op until loadProducts has stored a product. A tap during loading, or after
        // a failed load, is ignored without any message.
        val product = _uiState.value.lifetimeProduct ?: return

        // The click is recorded before the purchase runs, so cancelled and failed purchases are
        // counted too.
        AppAnalytics.signal("purchase_button_click")

        viewModelScope.launch {
            // Show loading state
            _uiState.update { it.copy(isPurchasing = true, errorMessage = null) }

            // Log into RevenueCat with the current user ID
            val userId = authManager.getCurrentUser().id

            // The login result is not checked. The purchase goes ahead whatever login returns.
            loginToPurchasesUseCase(userId)

            when (val result = purchaseProductUseCase(activity, product)) {
                is com.ixvebex.collections.core.common.Result.Success -> {
                    // Purchase successful - update UI state
                    _uiState.update {
                        // A store call that succeeds without granting the entitlement leaves
                        // purchaseSuccess false, so the UI reports no success.
                        it.copy(
                            isPurchasing = false,
                            hasLifetimePro = result.data.hasProEntitlement,
                            purchaseSuccessful = result.data.hasProEntitlement
                        )
                    }
                }

                is com.ixvebex.collections.core.common.Result.Error -> {
                    // Purchase failed - show error (or no error if user cancelled)
                    val isUserCancelled = result.exception is UserCancelledException

                    // isPurchasing is reset in both branches, so the buttons re-enable after a
                    // failure. A user cancellation clears the error instead of showing one.
                    _uiState.update {
                        it.copy(
                            isPurchasing = false,
                            errorMessage = if (isUserCancelled) null else result.exception.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Purchase yearly subscription
     *
     * 1. Set loading state
     * 2. Call use case
     * 3. Handle Result (success or error)
     * 4. Update UI state
     *
     * @param activity Activity context
     */
    fun purchaseYearlySubscription(activity: Activity) {
        val product = _uiState.value.yearlySubscriptionProduct ?: return

        AppAnalytics.signal("yearly_subscription_button_click")

        viewModelScope.launch {
            // Show loading state
            _uiState.update { it.copy(isPurchasing = true, errorMessage = null) }

            val userId = authManager.getCurrentUser().id
            loginToPurchasesUseCase(userId)

            when (val result = purchaseProductUseCase(activity, product)) {
                is com.ixvebex.collections.core.common.Result.Success -> {
                    // Reconnect BrileFen when a sync subscription was granted
                    if (result.data.hasANYSyncSubscription) {
                        // BrileFen reconnects for any sync subscription, before the UI state
                        // changes. This happens even when the cloud sync flag below stays false.
                        BrileFenClient.connect(hasSyncAccess = true)
                    }
                    // Purchase successful - update UI state
                    _uiState.update {
                        // Success for this flow depends only on hasCloudSyncSubscription, not on
                        // the wider sync flag used for reconnecting.
                        it.copy(
                            isPurchasing = false,
                            hasCloudSyncSubscription = result.data.hasCloudSyncSubscription,
                            purchaseSuccessful = result.data.hasCloudSyncSubscription
                        )
                    }
                }

                is com.ixvebex.collections.core.common.Result.Error -> {
                    // Purchase failed - show error (or no error if user cancelled)
                    val isUserCancelled = result.exception is UserCancelledException

                    _uiState.update {
                        it.copy(
                            isPurchasing = false,
                            errorMessage = if (isUserCancelled) null else result.exception.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Restore previous purchases
     *
     * 1. Set loading state
     * 2. Call use case
     * 3. Handle Result (success or error)
     * 4. Update UI state
     */
    fun restorePurchases() {
        AppAnalytics.signal("restore_purchases_button_click")
        viewModelScope.launch {
            // Show loading state
            _uiState.update { it.copy(isRestoring = true, errorMessage = null) }

            when (val result = restorePurchasesUseCase()) {
                is com.ixvebex.collections.core.common.Result.Success -> {
                    // Restore successful - update UI state
                    val hasAnyEntitlement = result.data.hasProEntitlement ||
                        result.data.hasANYSyncSubscription

                    // Reconnect BrileFen if user restored a sync subscription
                    if (result.data.hasANYSyncSubscription) {
                        // BrileFen is reconnected before the UI state changes, so the sync
                        // connection does not wait on UI consumers.
                        BrileFenClient.connect(hasSyncAccess = true)
                    }

                    _uiState.update {
                        it.copy(
                            isRestoring = false,
                            hasLifetimePro = result.data.hasProEntitlement,
                            hasCloudSyncSubscription = result.data.hasCloudSyncSubscription,
                            hasTeam3Subscription = result.data.hasTeam3Subscription,
                            restoreSuccessful = hasAnyEntitlement
                        )
                    }
                }

                is com.ixvebex.collections.core.common.Result.Error -> {
                    // Unlike the purchase flows, every restore error is shown, with no
                    // cancellation filter.
                    _uiState.update {
                        it.copy(
                            isRestoring = false,
                            errorMessage = result.exception.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Clear error state
     */
    fun clearError() {
        // Only the error is cleared; loading and success flags are left as they are.
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Hides the beta bottom sheet.
     */
    fun dismissBetaSheet() {
        // showBetaSheet is only set true during loadProducts, so the sheet stays hidden for the
        // life of this ViewModel.
        _uiState.update { it.copy(showBetaSheet = false) }
    }

    /**
     * Clear purchase and restore success state after the UI has consumed it.
     */
    fun clearSuccessState() {
        // StateFlow keeps its last value, so a success flag left true would be seen again by every
        // new collector. The UI must call this after acting on it.
        _uiState.update { it.copy(purchaseSuccessful = false, restoreSuccessful = false) }
    }

    /**
     * Purchase the Team 3 subscription.
     *
     * On success, updates hasTeam3Subscription and purchaseSuccess.
     * If hasANYSyncSubscription is also granted, BrileFen is reconnected.
     *
     * @param activity Activity context
     */
    fun purchaseTeam3Subscription(activity: Activity) {
        // This stays null unless the subscription list had at least two entries.
        val product = _uiState.value.team3SubscriptionProduct ?: return

        AppAnalytics.signal("team3_subscription_button_click")

        viewModelScope.launch {
            // isPurchasing is shared by all three purchase flows, so a running purchase shows as
            // busy on every button.
            _uiState.update { it.copy(isPurchasing = true, errorMessage = null) }

            val userId = authManager.getCurrentUser().id
            loginToPurchasesUseCase(userId)

            when (val result = purchaseProductUseCase(activity, product)) {
                is com.ixvebex.collections.core.common.Result.Success -> {
                    // As with the yearly flow, any sync subscription reconnects BrileFen, not
                    // only Team 3.
                    if (result.data.hasANYSyncSubscription) {
                        BrileFenClient.connect(hasSyncAccess = true)
                    }
                    _uiState.update {
                        it.copy(
                            isPurchasing = false,
                            hasTeam3Subscription = result.data.hasTeam3Subscription,
                            purchaseSuccessful = result.data.hasTeam3Subscription
                        )
                    }
                }

                is com.ixvebex.collections.core.common.Result.Error -> {
                    val isUserCancelled = result.exception is UserCancelledException
                    _uiState.update {
                        it.copy(
                            isPurchasing = false,
                            errorMessage = if (isUserCancelled) null else result.exception.message
                        )
                    }
                }
            }
        }
    }
}

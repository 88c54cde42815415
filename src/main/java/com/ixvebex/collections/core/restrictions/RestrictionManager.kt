package com.ixvebex.collections.core.restrictions

import com.ixvebex.collections.appScope
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.auth.IAuthManager
import com.ixvebex.collections.core.data.repositories.PreferencesManager
import com.ixvebex.collections.core.data.repositories.PurchasesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Central manager for all feature restrictions.
 * Provides a unified source of truth for PRO status and feature limitations.
 */
class RestrictionManager(
    private val authManager: IAuthManager,
    private val purchasesRepository: PurchasesRepository,
    private val preferencesManager: PreferencesManager
) {

    /**
     * Seeded from preferences. Later changes arrive only through the update methods, never by
     * re-reading preferences.
     */
    private val _betaStatus = MutableStateFlow(preferencesManager.isBetaUser())
    private val _memberStatus = MutableStateFlow(preferencesManager.hasMembership())

    /**
     * Public flow that combines all PRO sources.
     *
     * Combines:
     * 1. Subscription Status (from PurchasesRepository)
     * 2. BETA Status
     * 3. Membership Status
     */
    val isPro: StateFlow<Boolean> = combine(
        purchasesRepository.isProUser,
        purchasesRepository.hasSyncSubscription,
        _betaStatus,
        _memberStatus
    ) { isProSub, hasSubscriptionSync, beta, member ->
        isProSub || hasSubscriptionSync || beta || member
    }.stateIn(
        scope = appScope,
        started = SharingStarted.Eagerly,
        initialValue = preferencesManager.isBetaUser() ||
                preferencesManager.hasMembership() ||
                purchasesRepository.hasProEntitlement() ||
                purchasesRepository.hasSyncEntitlement()
    )

    /**
     * Update BETA status.
     */
    fun updateBetaStatus(isBeta: Boolean) {
        // Assigning a value equal to the current one emits nothing, so repeated calls do not
        // recompute isPro.
        _betaStatus.value = isBeta
    }

    /**
     * Update membership status.
     */
    fun updateMembershipStatus(isMember: Boolean) {
        _memberStatus.value = isMember
    }

    /**
     * Check if user can create a new item.
     * @param currentItemCount Current number of items in the collection
     * @return true if item can be created, false if limit reached
     */
    fun canCreateItem(currentItemCount: Int): Boolean {
        // isPro.value is read synchronously. Sharing starts eagerly with an initial value built
        // from preferences and entitlements, so it is usable before the combined flows emit.
        if (isPro.value) return true
        // The check is strictly less-than: with a limit of 150, a count of 149 allows one more
        // item and 150 blocks it.
        return currentItemCount < getFreeItemsLimit()
    }

    /**
     * Get the free items limit for this user.
     */
    fun getFreeItemsLimit(): Int {
        return RestrictionLimits.getFreeItemsLimit(preferencesManager.isNewInstall())
    }

    /**
     * Check if user can add another photo to an item.
     * @param currentPhotoCount Current number of photos the item has
     * @return true if photo can be added, false if limit reached for current tier
     *
     * Limits:
     * - FREE users: Maximum 1 photo per item
     * - PRO users (includes BETA and SYNC): no limit
     */
    fun canAddPhoto(currentPhotoCount: Int): Boolean {
        if (isPro.value) return true
        // With the free limit of 1, an item with 0 photos may take one, and an item with 1 may
        // not.
        return currentPhotoCount < getPhotoLimit()
    }

    /**
     * Get the maximum number of photos allowed per item for the current user tier.
     * Useful for displaying limits in the UI.
     *
     * @return 8 for PRO users, 1 for FREE users
     */
    fun getPhotoLimit(): Int {
        return if (isPro.value) {
            RestrictionLimits.PRO_PHOTOS_LIMIT
        } else {
            RestrictionLimits.FREE_PHOTOS_LIMIT
        }
    }

    /**
     * Get the maximum number of items to import from Excel/formula.
     * Anonymous users bypass this limit.
     *
     * @return Int.MAX_VALUE for anonymous users, limit value for registered users
     */
    fun getImportLimit(): Int {
        val authState = authManager.authState.value
        // Only an authenticated anonymous user gets the unlimited value. A signed-out user or any
        // other state gets the account limit.
        return if (authState is AuthState.Authenticated && authState.user.isAnonymous) {
            RestrictionLimits.ANONYMOUS_IMPORT_LIMIT
        } else {
            RestrictionLimits.ACCOUNT_IMPORT_LIMIT
        }
    }

    /**
     * Check if user can export to Excel.
     * Export is a PRO-only feature.
     */
    fun canExportToExcel(): Boolean {
        // Gated on the combined isPro, so beta, membership or a sync subscription also unlock
        // export.
        return isPro.value
    }

    /**
     * Check if user can add/replace folder image.
     * Folder image is a PRO-only feature.
     */
    fun canAddFolderImage(): Boolean {
        return isPro.value
    }

    /**
     * Check if user can upload images.
     * Requires a non-anonymous user with sync subscription, beta status, or membership.
     */
    fun canUploadImages(): Boolean {
        val authState = authManager.authState.value
        // Anonymous users are refused before any subscription check, even when beta or a member.
        if (authState is AuthState.Authenticated && authState.user.isAnonymous) return false
        // Unlike isPro, the plain PRO purchase (isProUser) is not enough here; only sync, beta or
        // membership count.
        return purchasesRepository.hasSyncSubscription.value || _betaStatus.value || _memberStatus.value
    }
}

package com.ixvebex.collections.core.restrictions

/**
 * Centralized restriction limits for the app.
 */
object RestrictionLimits {

    /**
     * Legacy free-tier item creation limit.
     */
    const val LEGACY_FREE_ITEMS_LIMIT = 150

    /**
     * Free-tier item creation limit for new installs.
     */
    const val NEW_FREE_ITEMS_LIMIT = 150

    /**
     * Maximum photos allowed per item in FREE tier.
     */
    const val FREE_PHOTOS_LIMIT = 1

    /**
     * Maximum photos allowed per item in PRO tier.
     */
    const val PRO_PHOTOS_LIMIT = 8

    /**
     * Maximum items allowed when importing from Excel/formula (for registered users).
     */
    const val ACCOUNT_IMPORT_LIMIT = 9_000

    /**
     * Unlimited import for anonymous users.
     */
    const val ANONYMOUS_IMPORT_LIMIT = Int.MAX_VALUE

    /**
     * Get the appropriate free items limit based on user type.
     * @param isNewInstall true for a new install
     */
    fun getFreeItemsLimit(isNewInstall: Boolean): Int {
        // Both constants hold 150, so the result does not depend on isNewInstall until one of them
        // changes.
        return if (isNewInstall) NEW_FREE_ITEMS_LIMIT else LEGACY_FREE_ITEMS_LIMIT
    }
}

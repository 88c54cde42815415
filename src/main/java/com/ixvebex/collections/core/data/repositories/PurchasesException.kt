/*
 * Wraps a RevenueCat PurchasesError in an Exception that carries the error's message.
 */
package com.ixvebex.collections.core.data.repositories

import com.revenuecat.purchases.PurchasesError

class PurchasesException(val error: PurchasesError) : Exception(error.message)

// Part of the billing stand-in (see com/revenuecat/purchases/Purchases.kt): a product as the app reads it.
package com.revenuecat.purchases.models

import com.revenuecat.purchases.ProductType

/**
 * Only the formatted text; the SDK's Price also has amountMicros and currencyCode.
 */
class Price(val formatted: String)

class StoreProduct(val id: String, val type: ProductType, val price: Price)

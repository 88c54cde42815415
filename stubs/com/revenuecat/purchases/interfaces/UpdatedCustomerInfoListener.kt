// Part of the billing stand-in (see com/revenuecat/purchases/Purchases.kt): told of each new customer info.
package com.revenuecat.purchases.interfaces

import com.revenuecat.purchases.CustomerInfo

fun interface UpdatedCustomerInfoListener {
    fun onReceived(customerInfo: CustomerInfo)
}

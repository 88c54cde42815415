/*
 * Declares a suspending lookup that turns a barcode string into a BarcodeLookupResult.
 */
package com.ixvebex.collections.core.data.network.barcodelookup

import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupResult

interface BarcodeLookupService {
    suspend fun lookup(barcode: String): BarcodeLookupResult
}

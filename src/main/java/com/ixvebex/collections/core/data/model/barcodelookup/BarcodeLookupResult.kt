/*
 * Models the four outcomes of a barcode lookup; being sealed, it lets callers handle every case
 * with an exhaustive when.
 */
package com.ixvebex.collections.core.data.model.barcodelookup

sealed class BarcodeLookupResult {
    data class Success(val products: List<BarcodeLookupProduct>) : BarcodeLookupResult()
    data object RateLimited : BarcodeLookupResult()
    data class NotFound(val barcode: String) : BarcodeLookupResult()
    data class Error(val message: String) : BarcodeLookupResult()
}

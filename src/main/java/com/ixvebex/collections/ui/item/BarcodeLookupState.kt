/*
 * Closed set of barcode lookup states: idle, loading, a found product, no match, or an error.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.barcodelookup.BarcodeLookupProduct

sealed class BarcodeLookupState {
    data object Idle : BarcodeLookupState()
    data object Loading : BarcodeLookupState()
    data class Success(val product: BarcodeLookupProduct) : BarcodeLookupState()
    data object NotFound : BarcodeLookupState()
    /**
     * The error holds an Int message resource rather than text.
     */
    data class Error(val messageRes: Int) : BarcodeLookupState()
}

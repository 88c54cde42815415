/*
 * Closed set of scan outcomes, so a when over it can be exhaustive: two existing-item cases, a new
 * barcode, or an error message.
 */
package com.ixvebex.collections.ui.items

import com.ixvebex.collections.core.data.model.ItemWithFieldValues

sealed class ScanResult {
    data class ExistingItemWithQuantity(val item: ItemWithFieldValues) : ScanResult()
    data class ExistingItemNoQuantity(val item: ItemWithFieldValues) : ScanResult()
    data class NewItem(val barcode: String) : ScanResult()
    data class Error(val message: String) : ScanResult()
}

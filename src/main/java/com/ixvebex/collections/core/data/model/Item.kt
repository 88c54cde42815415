package com.ixvebex.collections.core.data.model

/**
 * A null folderId places the item directly in the collection root, which is what
 * FolderScope.RootOnly selects.
 */
data class Item(
    val id: String,
    val collectionId: String,
    val name: String?,
    val description: String? = null,  // Item description/notes
    val barcode: String? = null,
    val quantity: Double? = null,  // Nullable - items may not have quantities
    val unit: String? = null,  // Nullable - items may not have units
    val minQuantity: Double? = null,  // Nullable - items may not have minimum quantity thresholds
    val purchasePrice: Double? = null,  // Nullable - items may not have prices
    val sellPrice: Double? = null,  // Nullable - items may not have prices
    val imagePath: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String? = null,
    val folderId: String? = null,
    val active: Boolean = true,
) {
    /**
     * Checks if quantity is below minimum threshold
     */
    fun isQuantityBelowMinimum(): Boolean {
        // False when either value is null, and equality does not count: a quantity of 2.0 against
        // a minimum of 2.0 is false, while 1.5 is true.
        return quantity != null && minQuantity != null && quantity < minQuantity
    }
}

/*
 * Names the fixed system fields by their stored string keys, and looks a key up by exact match
 * against every object subclass of this sealed class.
 */
package com.ixvebex.collections.core.data.model.field

sealed class SystemKey(val value: String) {

    data object Name : SystemKey("name")
    data object Description : SystemKey("description")
    data object Image : SystemKey("image")
    data object Quantity : SystemKey("quantity")
    data object MinQuantity : SystemKey("min_quantity")
    data object Barcode : SystemKey("barcode")
    data object Unit : SystemKey("unit")
    data object PurchasePrice : SystemKey("purchase_price")
    data object SellPrice : SystemKey("sell_price")

    companion object {
        val entries: List<SystemKey> by lazy {
            // Computed once, on first access; mapNotNull keeps only the subclasses that are
            // objects.
            SystemKey::class.sealedSubclasses.mapNotNull { subclass ->
                subclass.objectInstance
            }
        }

        fun fromString(value: String): SystemKey? {
            // Matching is case-sensitive, so "name" gives Name and "Name" gives null.
            return entries.firstOrNull { it.value == value }
        }
    }
}

package com.ixvebex.collections.ui.item.components

/** Default key and content type for the image list: none. */
object BarcodeLookupResultNoKey : (Any?) -> Void? {
    /**
     * Always null, whatever the item; the parameter is never read.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}

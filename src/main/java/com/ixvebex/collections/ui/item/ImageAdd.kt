/*
 * Forwards each received field id unchanged to the wrapped callback.
 */
package com.ixvebex.collections.ui.item

internal class ImageAdd(
    private val onImageAdd: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(fieldId: String) {
        onImageAdd(fieldId)
    }
}

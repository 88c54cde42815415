/*
 * Invoking it with no arguments passes only the bound field's id to the wrapped decrement
 * callback.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class QuantityDecrement(
    private val onQuantityDecrement: (String) -> Unit,
    private val field: Field,
) : () -> Unit {
    override fun invoke() {
        onQuantityDecrement(field.id)
    }
}

/*
 * Invoking it with no arguments passes only the bound field's id to the wrapped increment
 * callback.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class QuantityIncrement(
    private val onQuantityIncrement: (String) -> Unit,
    private val field: Field,
) : () -> Unit {
    override fun invoke() {
        onQuantityIncrement(field.id)
    }
}

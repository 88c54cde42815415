/*
 * Invoking it with no arguments calls the wrapped callback with the bound field's id and the whole
 * field object.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class BarcodeScan(
    private val onBarcodeScan: (String, Field) -> Unit,
    private val field: Field,
) : () -> Unit {
    override fun invoke() {
        onBarcodeScan(field.id, field)
    }
}

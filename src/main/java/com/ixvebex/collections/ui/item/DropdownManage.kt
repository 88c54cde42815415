/*
 * Invoking it with no arguments calls the wrapped callback with the bound field's id and the label
 * from that field's specs.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class DropdownManage(
    private val onDropdownManage: (String, String) -> Unit,
    private val field: Field,
) : () -> Unit {
    override fun invoke() {
        onDropdownManage(field.id, field.fieldSpecs.label)
    }
}

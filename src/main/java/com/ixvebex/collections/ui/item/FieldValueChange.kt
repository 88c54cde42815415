/*
 * Pairs each received value, which may be null, with the bound field's id and forwards both to the
 * wrapped callback.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class FieldValueChange(
    private val onFieldValueChange: (String, Any?) -> Unit,
    private val field: Field,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        onFieldValueChange(field.id, value)
    }
}

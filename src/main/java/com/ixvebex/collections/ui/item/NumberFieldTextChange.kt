/*
 * Forwards the received text unparsed, together with the bound field's id, to the wrapped
 * callback, so any number handling happens in that callback.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class NumberFieldTextChange(
    private val onNumberFieldTextChanged: (String, String) -> Unit,
    private val field: Field,
) : (String) -> Unit {
    override fun invoke(text: String) {
        onNumberFieldTextChanged(field.id, text)
    }
}

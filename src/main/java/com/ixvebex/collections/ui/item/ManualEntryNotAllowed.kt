/*
 * Each time it is invoked, shows a toast through the stored context, with its text taken from the
 * barcode_manual_entry_not_allowed string resource.
 */
package com.ixvebex.collections.ui.item

import android.content.Context

import com.ixvebex.collections.R
import com.ixvebex.collections.core.utils.getString
import com.ixvebex.collections.core.utils.showToast

internal class ManualEntryNotAllowed(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        context.showToast(getString(R.string.barcode_manual_entry_not_allowed))
    }
}

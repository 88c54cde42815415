/*
 * Holds the unsupported-field dialog's visibility, which stays hidden unless set true.
 */
package com.ixvebex.collections.core.components

data class UnsupportedFieldDialogState(
    val isVisible: Boolean = false
)

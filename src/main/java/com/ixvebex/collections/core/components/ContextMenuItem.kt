/*
 * One menu row: label, tap action, optional text colour (null uses theme default).
 */
package com.ixvebex.collections.core.components

import androidx.compose.ui.graphics.Color

data class ContextMenuItem(
    val text: String,
    val onClick: () -> Unit,
    val textColor: Color? = null
)

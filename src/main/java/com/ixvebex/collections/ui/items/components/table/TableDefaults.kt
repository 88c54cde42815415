/*
 * Constant bounds for table column widths, plus a sample count.
 */
package com.ixvebex.collections.ui.items.components.table

object TableDefaults {
    const val MIN_COLUMN_WIDTH = 80
    const val MAX_COLUMN_WIDTH = 300
    const val SAMPLE_SIZE = 50
}

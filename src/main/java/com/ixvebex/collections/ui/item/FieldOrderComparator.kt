/*
 * Sorts fields by ascending orderIndex of their field specs, and fields with equal indices compare
 * as equal.
 */
package com.ixvebex.collections.ui.item

import com.ixvebex.collections.core.data.model.field.Field

internal class FieldOrderComparator() : Comparator<Field> {
    override fun compare(
        a: Field,
        b: Field
    ): Int {
        return compareValues(
            a.fieldSpecs.orderIndex,
            b.fieldSpecs.orderIndex
        )
    }
}

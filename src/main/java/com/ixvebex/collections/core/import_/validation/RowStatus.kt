/*
 * Pass or fail outcome of a validated row; INVALID whenever the row has any issue.
 */
package com.ixvebex.collections.core.import_.validation

enum class RowStatus {
    VALID,
    INVALID
}

/*
 * Kinds of import error an ErrorEntry can be tagged with.
 */
package com.ixvebex.collections.core.import_.report

enum class ErrorType {
    REQUIRED_FIELD_MISSING,
    TYPE_MISMATCH,
    VALIDATION_ERROR,
    EXECUTION_ERROR
}

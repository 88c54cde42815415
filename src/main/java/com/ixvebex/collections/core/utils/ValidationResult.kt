/*
 * The result of checking an email address: either Valid, or Invalid carrying the EmailError that
 * was found.
 */
package com.ixvebex.collections.core.utils

/** Outcome of [EmailValidator.validate]. */
sealed class ValidationResult {
    data object Valid : ValidationResult()
    data class Invalid(val error: EmailError) : ValidationResult()
}

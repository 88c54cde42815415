/*
 * Checks a trimmed email, reporting an empty value before testing it against Android's built-in
 * address pattern; isValid reduces the result to a Boolean.
 */
package com.ixvebex.collections.core.utils

import android.util.Patterns

object EmailValidator {

    fun validate(email: String): ValidationResult {
        val trimmed = email.trim()

        if (trimmed.isEmpty()) {
            return ValidationResult.Invalid(EmailError.Empty)
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            return ValidationResult.Invalid(EmailError.InvalidFormat)
        }

        return ValidationResult.Valid
    }

    fun isValid(email: String): Boolean =
        validate(email) is ValidationResult.Valid
}

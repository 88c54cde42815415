/*
 * Problems found in a row: a required field with no value, or a value failing type validation.
 */
package com.ixvebex.collections.core.import_.validation

sealed class ValidationIssue {
    data class RequiredFieldMissing(val fieldLabel: String) : ValidationIssue()

    data class TypeMismatch(
        val fieldLabel: String,
        val expected: String,
        val actual: String
    ) : ValidationIssue()
}

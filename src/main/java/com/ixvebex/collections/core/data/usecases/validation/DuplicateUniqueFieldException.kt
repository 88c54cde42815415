package com.ixvebex.collections.core.data.usecases.validation

import com.ixvebex.collections.R
import com.ixvebex.collections.core.utils.getString

/**
 * Exception indicating that a field marked as unique already has the same
 * value in another item of the same collection.
 */
class DuplicateUniqueFieldException(
    val fieldLabel: String
) : Exception(
    String.format(getString(R.string.error_duplicate_unique_field), fieldLabel)
)

/*
 * Pairs each email validation failure with the string resource shown for it.
 */
package com.ixvebex.collections.core.utils

import androidx.annotation.StringRes
import com.ixvebex.collections.R

enum class EmailError(@StringRes val messageRes: Int) {
    Empty(R.string.auth_error_empty_email),
    InvalidFormat(R.string.auth_error_invalid_email)
}

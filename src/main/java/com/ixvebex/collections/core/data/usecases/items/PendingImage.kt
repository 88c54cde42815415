/*
 * Pairs an image Uri with an optional field id and primary flag.
 */
package com.ixvebex.collections.core.data.usecases.items

import android.net.Uri

data class PendingImage(
    val uri: Uri,
    val fieldId: String? = null,
    val isPrimary: Boolean = false
)

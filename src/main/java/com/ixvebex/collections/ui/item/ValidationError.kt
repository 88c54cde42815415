/*
 * Pairs a message resource id with format arguments, which default to none.
 */
package com.ixvebex.collections.ui.item

data class ValidationError(
    val messageRes: Int,
    val args: List<Any> = emptyList(),
)

/*
 * One sort criterion; systemKey and fieldType stay null unless given.
 */
package com.ixvebex.collections.core.data.model

data class SortField(
    val fieldId: String,
    val fieldName: String,
    val sortDirection: SortDirection,
    val systemKey: String? = null,
    val fieldType: String? = null
)

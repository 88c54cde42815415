/*
 * Serializable list display settings; visibleFields is null unless supplied.
 */
package com.ixvebex.collections.core.data.repositories

import kotlinx.serialization.Serializable

@Serializable
data class ListConfig(val visibleFields: List<String>? = null)

package com.ixvebex.collections.core.navigation

import kotlinx.serialization.Serializable

/** Nav key for editing an option of a field in a collection. */
@Serializable
data class EditOptionNavKey(
    val optionId: String,
    val fieldId: String,
    val collectionId: String,
) : AppNavKey

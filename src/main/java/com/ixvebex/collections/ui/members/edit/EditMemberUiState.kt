/*
 * Immutable snapshot of the edit-member screen. The defaults start in loading with no member or
 * error, and selectedCollections pairs each String key with the Role chosen for it.
 */
package com.ixvebex.collections.ui.members.edit

import com.ixvebex.collections.core.data.model.Collection
import com.ixvebex.collections.core.data.model.Member
import com.ixvebex.collections.core.data.model.membership.Role

data class EditMemberUiState(
    val member: Member? = null,
    val collections: List<Collection> = emptyList(),
    val selectedCollections: Map<String, Role> = emptyMap(),
    val isLoading: Boolean = true,
    val error: String? = null
)

package com.ixvebex.collections.ui.templates

import com.ixvebex.collections.core.data.model.template.CollectionTemplate

/** The templates offered, and whether a collection is being created from one. */
data class TemplateSelectionUiState(
    val templates: List<CollectionTemplate> = emptyList(),
    val isCreating: Boolean = false,
)

/*
 * One-off signals from the picker's view model, each handled once by TemplateSelectionScreen as
 * navigation or a toast.
 */
package com.ixvebex.collections.ui.templates

/** One-off events of the template picker. */
sealed interface TemplateSelectionUiEvent {
    data class CollectionCreated(val collectionId: String, val collectionName: String) : TemplateSelectionUiEvent
    data class ShowError(val message: String) : TemplateSelectionUiEvent
    data object ShowCustomCollectionDialog : TemplateSelectionUiEvent
}

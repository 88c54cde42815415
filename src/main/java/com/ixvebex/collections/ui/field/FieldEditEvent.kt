/*
 * One-off events from the field editor, turned into toasts or navigation.
 */
package com.ixvebex.collections.ui.field

sealed class FieldEditEvent {
    data class ShowErrorToast(val message: String) : FieldEditEvent()
    data class Toast(val message: String) : FieldEditEvent()
    data class NavigateToCreateOption(val fieldId: String, val collectionId: String) : FieldEditEvent()
}

/*
 * Sealed event type for the folder picker; its only case asks to navigate back.
 */
package com.ixvebex.collections.ui.folderpicker

sealed class FolderPickerEvent {
    data object NavigateBack : FolderPickerEvent()
}

/*
 * Two-state editor mode; the UI state defaults it to NEW.
 */
package com.ixvebex.collections.ui.field

enum class FieldEditMode {
    NEW,
    EDIT
}

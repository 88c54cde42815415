/*
 * Field label validation failures, usable as Throwables.
 */
package com.ixvebex.collections.ui.field

sealed class FieldError : Throwable() {
    object FieldLabelEmpty : FieldError()
    object FieldLabelNotUnique : FieldError()
}

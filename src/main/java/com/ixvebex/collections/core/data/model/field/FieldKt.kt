/*
 * Extension properties that classify a Field by its type. Each one reads fieldSpecs.fieldType,
 * then either reads a flag on that type or compares it with a specific type object.
 */
@file:JvmName("FieldKt")

package com.ixvebex.collections.core.data.model.field

import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeImage

val Field.isNumberField: Boolean
    get() = this.fieldSpecs.fieldType.isNumberField

val Field.isImageField: Boolean
    get() = this.fieldSpecs.fieldType == FieldTypeImage

val Field.isBarcodeField: Boolean
    get() = this.fieldSpecs.fieldType == FieldTypeBarcode

val Field.isDropDown: Boolean
    get() = this.fieldSpecs.fieldType == FieldTypeDropDown

val Field.isSortable: Boolean
    get() = this.fieldSpecs.fieldType.isSortable

/**
 * Uses the same flag as the first check in isGroupable, so every groupable field is also stored in
 * the value table.
 */
val Field.isStoredInFieldValueTable: Boolean
    get() = this.fieldSpecs.fieldType.supportsFieldValues

/**
 * Grouping needs field values, but image fields are excluded whatever that flag says.
 */
val Field.isGroupable: Boolean
    get() = this.fieldSpecs.fieldType.supportsFieldValues
            && !isImageField

package com.ixvebex.collections.core.data.model.field.types

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.exceptions.UnknownFieldTypeException

sealed class FieldType(@StringRes val labelRes: Int, val defaultAttr: FieldAttributes) {

    companion object {
        /**
         * Sorted by identifier, so the order does not depend on how reflection lists subclasses;
         * mapNotNull drops subclasses that are not objects.
         */
        val entries: List<FieldType> by lazy {
            FieldType::class.sealedSubclasses.mapNotNull { subclass ->
                subclass.objectInstance
            }.sortedWith(compareBy { it.identifier() })
        }

        /**
         * Resolves a [FieldType] by its [identifier].
         *
         * @throws UnknownFieldTypeException if no registered type matches [type].
         */
        fun fromString(type: String): FieldType {
            return entries.firstOrNull { it.identifier() == type }
                ?: throw UnknownFieldTypeException(type)
        }
    }

    /**
     * Reads a string resource, so it can only be called during composition.
     */
    @Composable
    fun getLabel(): String = stringResource(labelRes)

    abstract fun identifier(): String
    abstract val isNumberField: Boolean
    abstract val isSortable: Boolean

    /**
     * Whether values of this type are stored as [FieldValue].
     */
    abstract val supportsFieldValues: Boolean

    /**
     * Creates the type's default value for the given [attributes].
     */
    abstract fun default(attributes: FieldAttributes): TypedFieldValue

    /**
     * Parses a value received from an untyped source into the type's [TypedFieldValue] form.
     */
    abstract fun fromRawValue(rawValue: Any?): TypedFieldValue

    /**
     * By default the text is stored unchanged; types override this to rewrite input before it is
     * saved.
     */
    open fun normalizeForStorage(valueText: String?): String? = valueText

    /**
     * Builds this type's typed value from one item field value.
     */
    abstract fun fromFieldValue(fieldValue: FieldValue): TypedFieldValue

    /**
     * User-facing text for a value stored as [FieldValue].
     */
    abstract fun getDisplayValue(fieldValue: FieldValue): String?
}

/*
 * Sealed, serializable marker interface with no members; its implementations carry all the data.
 */
package com.ixvebex.collections.core.data.model.field.types

import kotlinx.serialization.Serializable

@Serializable
sealed interface FieldAttributes

package com.ixvebex.collections.core.data.model.field

/** Field of a collection. */
data class Field(
    /** Unique id of the field. */
    val id: String,
    /** Id of the owning collection. */
    val collectionId: String,
    /** Specification of the field, including its type. */
    val fieldSpecs: FieldSpecs,
    /** Creation timestamp. */
    val createdAt: String,
    /** Type-specific configuration. */
    val config: String,
)

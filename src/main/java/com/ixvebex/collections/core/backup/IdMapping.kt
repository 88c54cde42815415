package com.ixvebex.collections.core.backup

/**
 * Holds ID mappings for each entity type.
 */
internal data class IdMapping(
    val collections: MutableMap<String, String> = mutableMapOf(),
    val fields: MutableMap<String, String> = mutableMapOf(),
    val dropdownOptions: MutableMap<String, String> = mutableMapOf(),
    val folders: MutableMap<String, String> = mutableMapOf(),
    val items: MutableMap<String, String> = mutableMapOf(),
    val media: MutableMap<String, String> = mutableMapOf()
)

/*
 * Serializable display settings in which every property has a default, so a stored object that
 * lacks some fields still decodes.
 */
package com.ixvebex.collections.core.data.repositories

import kotlinx.serialization.Serializable

@Serializable
data class ViewConfig(
    val currentMode: String = "LIST",
    val aspectMode: String = "SQUARE",
    val listConfig: ListConfig = ListConfig(),
    val gridConfig: GridConfig = GridConfig(),
    val tableConfig: TableConfig = TableConfig(),
    val showFieldLabels: Boolean = false
)

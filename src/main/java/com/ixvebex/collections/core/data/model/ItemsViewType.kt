package com.ixvebex.collections.core.data.model

/**
 * Presentation style for the items screen.
 */
enum class ItemsViewType { LIST, GRID, THUMBNAIL, TABLE }

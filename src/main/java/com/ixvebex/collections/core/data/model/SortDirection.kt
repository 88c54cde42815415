package com.ixvebex.collections.core.data.model

/**
 * Direction de tri
 */
enum class SortDirection {
    /**
     * NONE lets a SortField hold no direction alongside ASC and DESC.
     */
    ASC, DESC, NONE
}

package com.ixvebex.collections.ui.home

/**
 * Content type provider for LazyVerticalGrid items.
 */
private class LazyGridItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items of equal content type can reuse compositions; index must be in range.
        return contentType(items[index])
    }
}

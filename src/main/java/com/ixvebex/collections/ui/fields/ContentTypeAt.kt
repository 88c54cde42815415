package com.ixvebex.collections.ui.fields

/**
 * Content Type Provider Wrapper for Compose
 */

class ContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? 
{
    /**
     * Maps a lazy-list index to its item's content type. index must be within items, and a null
     * result is passed through unchanged.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

package com.ixvebex.collections.ui.fields

/**
 * Content Type Provider Wrapper for Compose
 */

class NoContentType : (Any?) -> Nothing? 
{
    /**
     * Every item gets a null content type, so all rows share one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

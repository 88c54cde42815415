package com.ixvebex.collections.ui.itemdetails

// Default content type for lazy list items: always null.
object DefaultNullLambda : Function1<Any?, Void?> {
    /**
     * Ignores its argument, and a Void? result can only ever be null.
     */
    override fun invoke(p1: Any?): Void? = null
}

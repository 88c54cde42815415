/*
 * Holds a cancellation flag that one thread can set through cancel while another polls
 * isCancelled.
 */
package com.ixvebex.collections.core.import_.executor

import java.util.concurrent.atomic.AtomicBoolean

data class ImportConfig(
    private val cancelled: AtomicBoolean = AtomicBoolean(false),
) {
    fun cancel() {
        cancelled.set(true)
    }
    fun isCancelled(): Boolean {
        return cancelled.get()
    }
}

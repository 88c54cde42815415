package com.ixvebex.collections.core.exceptions

/** Walks the cause chain looking for an [UnknownFieldTypeException]. Returns it if found,
 *  otherwise null. */
val Throwable.unknownFieldTypeCause : UnknownFieldTypeException?
    get() {
        // Starts at the receiver itself, so a directly thrown UnknownFieldTypeException also
        // matches.
        var current : Throwable? = this
        while (current != null) {
            if (current is UnknownFieldTypeException) return current
            current = current.cause
        }
        return null
    }

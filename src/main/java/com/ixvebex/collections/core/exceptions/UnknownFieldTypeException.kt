/*
 * Runtime exception holding the unsupported field type, also shown in its message.
 */
package com.ixvebex.collections.core.exceptions

class UnknownFieldTypeException(val type: String) :
    RuntimeException("Unsupported field type: $type")

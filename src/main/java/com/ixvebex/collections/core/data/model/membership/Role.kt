/*
 * Maps stored role strings to Role constants.
 */
package com.ixvebex.collections.core.data.model.membership

enum class Role(val value: String) {
    EDITOR("editor"),
    VIEWER("viewer");

    companion object {
        /**
         * Case-sensitive lookup that returns null for unknown strings.
         */
        fun fromString(value: String): Role? = values().find { it.value == value }
    }
}

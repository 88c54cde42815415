/*
 * Two ways to compare text: by substring or by exact equality.
 */
package com.ixvebex.collections.core.data.model

enum class TextMatchType {
    CONTAINS,
    EQUALS
}

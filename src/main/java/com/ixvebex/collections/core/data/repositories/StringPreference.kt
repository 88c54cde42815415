/*
 * Pairs a string preference key with its default value, visible only within this module.
 */
package com.ixvebex.collections.core.data.repositories

internal data class StringPreference(val key: String, val default: String)

/*
 * Names the three fixed date ranges that the filter screen offers as presets.
 */
package com.ixvebex.collections.ui.filter

internal enum class DatePreset { TODAY, THIS_WEEK, THIS_MONTH }

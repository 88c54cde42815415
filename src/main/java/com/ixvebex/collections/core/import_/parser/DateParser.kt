/*
 * Turns spreadsheet cell text into stored values: dates become epoch milliseconds at UTC midnight
 * as text, and common yes/no spellings become booleans.
 */
package com.ixvebex.collections.core.import_.parser

import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Reads the dates and booleans of spreadsheet cells. */
object DateParser {
    /**
     * Formats are tried in list order and the first one that parses wins. For example, 03/04/2024
     * is read day-first, as 3 April.
     */
    private val formats = listOf("yyyy-MM-dd", "yyyy/MM/dd", "dd/MM/yyyy", "MM/dd/yyyy", "dd.MM.yyyy", "dd-MM-yyyy")
        .map { DateTimeFormatter.ofPattern(it) }

    /** The date as stored (epoch milliseconds at UTC midnight, as text), or null when no format fits. */
    fun parse(value: String): String? {
        // Any time part after a T or a space is dropped, so "2024-05-01T10:00" parses as
        // 2024-05-01.
        val text = value.trim().substringBefore('T').substringBefore(' ')
        val date = formats.firstNotNullOfOrNull { runCatching { LocalDate.parse(text, it) }.getOrNull() }
            ?: return null
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli().toString()
    }

    /**
     * A blank cell counts as false, and unrecognised text gives null.
     */
    fun parseBoolean(value: String): Boolean? = when (value.trim().lowercase()) {
        "true", "yes", "y", "1", "x", "✓" -> true
        "false", "no", "n", "0", "" -> false
        else -> null
    }
}

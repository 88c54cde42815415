/*
 * Converts dates between epoch-millisecond strings, yyyy-MM-dd strings and display text. The
 * day-only conversions work in UTC, so a date from fromIsoDate reads back as the same day, while
 * the timestamp formatters use the device's zone. The display formatters capture the default
 * locale once, when these values first load. On failure each function prints the stack trace and
 * returns null or the input as text.
 */
package com.ixvebex.collections.core.utils

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

val isoFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd")

private val displayFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault())

/**
 * Supports both:
 * - Epoch millis (UTC)
 * - ISO-8601 date (yyyy-MM-dd)
 *
 * Returns: "Nov 23, 2014"
 */
fun String?.formatDate(): String? {
    if (this.isNullOrBlank()) return null

    return try {
        // Any string that parses as a Long is epoch millis, so "0" shows as Jan 01, 1970 in an
        // English locale; other text goes to the ISO parser.
        val epochMillis = this.toLongOrNull()
        if (epochMillis != null) {
            // -------------------------------------------------------------
            // Epoch milliseconds branch
            // -------------------------------------------------------------
            Instant.ofEpochMilli(epochMillis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
                .format(displayFormatter)
        } else {
            // -------------------------------------------------------------
            // ISO-8601 branch
            // -------------------------------------------------------------
            LocalDate.parse(this, isoFormatter)
                .format(displayFormatter)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Convert epoch millis string -> ISO format "yyyy-MM-dd"
 */
fun String?.toIsoDate(): String? {
    if (this.isNullOrBlank()) return null
    return try {
        // toLong throws on a yyyy-MM-dd string, so unlike formatDate this returns null for ISO
        // input.
        val millis = this.toLong()
        Instant.ofEpochMilli(millis)
            .atZone(ZoneOffset.UTC)
            .toLocalDate()
            .format(isoFormatter)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}


/**
 * Convert ISO date ("yyyy-MM-dd") OR epoch-millis string to epoch-millis string.
 * If already epoch millis, returns unchanged.
 */
fun String?.fromIsoDate(): String? {
    if (this.isNullOrBlank()) return null

    return try {
        // Already epoch?
        if (this.toLongOrNull() != null) return this

        // Parse ISO
        val ld = LocalDate.parse(this, isoFormatter)
        // Midnight UTC of that date, the inverse of toIsoDate.
        ld.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli().toString()
    } catch (e: Exception) {
        e.printStackTrace()
        // Unparseable text comes back as-is rather than null, so callers can receive a non-numeric
        // string.
        this
    }
}

fun formatExportTimestamp(): String {
    // Built per call; it formats the current moment in the default time zone, and the US locale
    // keeps digits ASCII.
    val formatter = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US)
    return formatter.format(Date())
}

private val displayFormatterWithTime: DateTimeFormatter =
    DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm", Locale.getDefault())

/**
 * Formats an ISO timestamp like "2025-11-24T08:22:45.322Z".
 *
 * Example output: "Nov 24, 2025 08:22"
 */
fun String?.formatDateTime(): String? {
    if (this.isNullOrBlank()) return null

    return try {
        // Needs a full instant with an offset or Z, as in the example above; a bare date throws
        // and the input is returned unchanged.
        val instant = Instant.parse(this)
        displayFormatterWithTime
            .withZone(ZoneId.systemDefault())
            .format(instant)
    } catch (e: Exception) {
        e.printStackTrace()
        this
    }
}

fun Long?.formatDateTime(): String {
    // Null yields an empty string, not null, unlike the String version.
    if (this == null) return ""

    return try {
        val instant = Instant.ofEpochMilli(this)
        displayFormatterWithTime
            .withZone(ZoneId.systemDefault())
            .format(instant)
    } catch (e: Exception) {
        e.printStackTrace()
        this.toString()
        // fallback to raw millis if parsing fails
    }
}

package com.ixvebex.collections.core.validation

import java.text.Normalizer
import java.util.Locale

object BarcodeSanitizer {

    private const val NBSP = '\u00A0'

    private val ZERO_WIDTH = Regex("[\\u200B\\u200C\\u200D\\u2060\\uFEFF\\u00AD]")

    private val ALL_WS = Regex("[\\p{Z}\\s]+")

    private val DASH_LIKE = Regex("[\\u002D\\u2010-\\u2015\\u2212\\uFF0D]")

    /**
     * Only ASCII digits, X/x, whitespace and ASCII hyphen qualify, and at least one digit or X is
     * required. "978-0 306" matches, but an en dash or a fullwidth digit sends the input to the
     * SMART branch.
     */
    private val NUMERIC_LIKE = Regex("^[\\p{Z}\\s\\-]*[0-9xX][0-9xX\\p{Z}\\s\\-]*$")

    // Any scheme like "mailto:", "tel:", "sms:", etc.
    // NOTE: Real URLs like https://example.com already match via "://" check; this regex is for schemes without "://".
    private val URI_SCHEME = Regex("^[A-Za-z][A-Za-z0-9+.-]*:")

    private const val GS = '\u001D'

    /**
     * Sanitizes a raw barcode string according to the given [SanitizeMode].
     *
     * Steps (common): map NBSP→space, remove zero-width/soft-hyphen, Unicode NFC,
     * trim outer whitespace. All modes remove C0/C1 control chars and DEL (0x7F).
     */
    @JvmStatic
    fun sanitize(raw: String?, mode: SanitizeMode = SanitizeMode.SMART): String {
        // Null, empty or whitespace-only input yields "" in every mode.
        if (raw.isNullOrBlank()) return ""

        // 0) Map NBSP → space
        val nbsMapped = raw.replace(NBSP, ' ')

        // 1) Remove zero-width / format marks we never want (BOM, ZWSP, ZWJ, ZWNJ, WORD JOINER, SOFT HYPHEN)
        val noZeroWidth = ZERO_WIDTH.replace(nbsMapped, "")

        // 2) Unicode normalize (composed) to avoid “same-looking” string mismatches
        val nfc = Normalizer.normalize(noZeroWidth, Normalizer.Form.NFC)

        // 3) Trim outer whitespace (keeps inner spacing for now)
        val trimmed = nfc.trim()

        // If SMART is requested, resolve to a concrete mode based on the content.
        val effectiveMode = if (mode == SanitizeMode.SMART) {
            when {
                // URL detection runs before the numeric check, so "tel:123" keeps its case and
                // spacing instead of being treated as numeric.
                trimmed.contains("://") || trimmed.startsWith("www.", ignoreCase = true) || URI_SCHEME.containsMatchIn(trimmed) ->
                    SanitizeMode.URL_OR_TEXT
                NUMERIC_LIKE.matches(trimmed) ->
                    SanitizeMode.STRICT_NUMERIC
                else ->
                    SanitizeMode.SMART
            }
        } else mode

        return when (effectiveMode) {

            SanitizeMode.URL_OR_TEXT -> {
                // Preserve spacing for URL/text; just join internal whitespace to single spaces.
                val joinedWs = ALL_WS.replace(trimmed, " ")
                // Tabs and line breaks are turned into spaces here before control stripping, so
                // they still separate words instead of vanishing.
                stripControls(joinedWs)
            }

            // Example: " 978-0306 40615x " becomes "978030640615X".
            SanitizeMode.STRICT_NUMERIC -> {
                // Remove ALL whitespace (spaces, tabs, CR/LF, etc.)
                val noWs = ALL_WS.replace(trimmed, "")
                // Remove common dash-like characters (hyphen etc.)
                val noDashes = DASH_LIKE.replace(noWs, "")
                // Normalize compatibility forms (e.g., fullwidth digits → ASCII)
                val nfkc = Normalizer.normalize(noDashes, Normalizer.Form.NFKC)
                // Drop C0/DEL/C1 controls
                val clean = stripControls(nfkc)
                // Uppercase (Locale.ROOT avoids locale pitfalls)
                clean.uppercase(Locale.ROOT)
            }

            SanitizeMode.GS1_PRESERVE_FNC1 -> {
                // Same as STRICT_NUMERIC but keep GS (0x1D).
                val noWs = ALL_WS.replace(trimmed, "")
                val noDashes = DASH_LIKE.replace(noWs, "")
                val nfkc = Normalizer.normalize(noDashes, Normalizer.Form.NFKC)
                // GS is a C0 control that ALL_WS does not match, so it survives whitespace removal
                // and then passes stripControls through the keep set.
                val clean = stripControls(nfkc, keep = setOf(GS))
                clean.uppercase(Locale.ROOT)
            }

            // Reached only when SMART found neither a URL-like nor a numeric-like value, so free
            // text comes back uppercased.
            SanitizeMode.SMART -> {
                // Caution mode: keep meaningful spacing, remove non-printables
                val joinedWs = ALL_WS.replace(trimmed, " ")
                val clean = stripControls(joinedWs)
                // Uppercase is risky for URLs but we still resolve only after content inspection.
                clean.uppercase(Locale.ROOT)
            }
        }
    }

    /**
     * Removes C0, DEL (0x7F), and C1 (0x80–0x9F) control characters; optionally keep specified ones.
     */
    private fun stripControls(input: String, keep: Set<Char> = emptySet()): String {
        // Works per UTF-16 unit; surrogate halves lie above 0x9F, so they are always kept.
        val sb = StringBuilder(input.length)
        var i = 0
        while (i < input.length) {
            val c = input[i]
            // The keep check comes before the control tests so a listed control char is retained.
            if (c in keep) {
                sb.append(c)
                i++; continue
            }
            val code = c.code
            val isControlC0 = code < 0x20
            val isDel = code == 0x7F
            val isC1 = code in 0x80..0x9F
            if (!isControlC0 && !isDel && !isC1) {
                sb.append(c)
            }
            i++
        }
        return sb.toString()
    }
}

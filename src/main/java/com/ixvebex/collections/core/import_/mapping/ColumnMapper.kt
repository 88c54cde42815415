/*
 * Guesses which spreadsheet header feeds which field during an import. autoMap first claims at
 * most one header as the folder column. It then walks the fields in list order, giving each the
 * highest-scoring header not yet claimed. A score comes from an exact label match, then synonym
 * lists chosen by system key, then Levenshtein similarity. Earlier fields win contested headers,
 * and a header already claimed is never scored again.
 */
package com.ixvebex.collections.core.import_.mapping

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.SystemKey

class ColumnMapper(
    private val fields: List<Field>,
    private val spreadsheetHeaders: List<String>,
) {
    fun autoMap(): ColumnMapping {
        val mappings = mutableMapOf<String, MappingTarget>()
        val usedHeaders = mutableSetOf<String>()

        // First, try to detect Folder column
        val folderColumn = detectFolderColumn(spreadsheetHeaders)
        folderColumn?.let { folderHeader ->
            mappings[folderHeader] = MappingTarget.Folder
            usedHeaders.add(folderHeader)
        }

        // Then map fields
        for (field in fields) {
            // usedHeaders holds the folder header and every header taken by an earlier field, so
            // the order of fields decides who wins a shared header.
            val bestMatch = findBestMatch(field, spreadsheetHeaders, usedHeaders)
            if (bestMatch != null) {
                // The map is keyed by header; headers that nothing matched get no entry at all
                // rather than MappingTarget.Unmapped.
                mappings[bestMatch] = MappingTarget.Field(field.id, field.fieldSpecs.label)
                usedHeaders.add(bestMatch)
            }
        }

        return ColumnMapping(
            mappings = mappings,
            folderColumnName = folderColumn,
        )
    }

    private fun detectFolderColumn(headers: List<String>): String? {
        // Check for common folder column names (only exact matches)
        val folderNames = listOf("folder", "folders", "path", "category", "categories")

        // Case and surrounding spaces are ignored for the test, but the header comes back as
        // written, so " Folder " stays untrimmed; the first qualifying header wins.
        return headers.firstOrNull { header ->
            val lower = header.lowercase().trim()
            folderNames.contains(lower)
        }
    }

    private fun findBestMatch(
        field: Field,
        headers: List<String>,
        usedHeaders: Set<String>,
    ): String? {
        var bestMatch: String? = null
        var bestScore = 0.0

        for (header in headers) {
            if (header in usedHeaders) continue

            val score = calculateMatchScore(field.fieldSpecs.label, field.fieldSpecs.systemKey, header)
            // Strict greater-than keeps the earliest header on a tie, and a score below 0.8 never
            // qualifies.
            if (score > bestScore && score >= MATCH_THRESHOLD) {
                bestScore = score
                bestMatch = header
            }
        }

        return bestMatch
    }

    private fun calculateMatchScore(fieldLabel: String, systemKey: String?, header: String): Double {
        val fieldLabelLower = fieldLabel.lowercase().trim()
        val headerLower = header.lowercase().trim()

        // Exact match
        if (fieldLabelLower == headerLower) return 1.0

        // Check known synonyms for common field types
        val synonyms = getSynonyms(systemKey, fieldLabel)
        for (synonym in synonyms) {
            // Containment counts in either direction, so header "Item Code" scores 0.9 for the
            // barcode field through the synonym "code".
            if (headerLower == synonym || headerLower.contains(synonym) || synonym.contains(headerLower)) {
                return 0.9
            }
        }

        // Levenshtein distance similarity
        val distance = levenshteinDistance(fieldLabelLower, headerLower)
        val maxLen = maxOf(fieldLabelLower.length, headerLower.length)
        if (maxLen == 0) return 0.0

        // Example: label "colour" against header "color" has distance 1 and maxLen 6, so
        // similarity is about 0.83 and is kept; "price" against "prize" gives exactly 0.8, which
        // still passes.
        val similarity = 1.0 - (distance.toDouble() / maxLen)
        return if (similarity >= MATCH_THRESHOLD) similarity else 0.0
    }

    private fun levenshteinDistance(s1: String, s2: String): Int {
        val m = s1.length
        val n = s2.length
        // dp[i][j] is the edit distance between the first i characters of s1 and the first j
        // characters of s2, so dp[m][n] is the answer.
        val dp = Array(m + 1) { IntArray(n + 1) }

        // Row 0 and column 0 cost one edit per character, because that many insertions or
        // deletions are needed to reach an empty prefix.
        for (i in 0..m) dp[i][0] = i
        for (j in 0..n) dp[0][j] = j

        for (i in 1..m) {
            for (j in 1..n) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                // Deletion, insertion or substitution; a substitution is free when the two
                // characters are equal.
                dp[i][j] = minOf(
                    dp[i - 1][j] + 1,
                    dp[i][j - 1] + 1,
                    dp[i - 1][j - 1] + cost,
                )
            }
        }

        return dp[m][n]
    }

    companion object {
        /**
         * Applied both inside calculateMatchScore and in findBestMatch.
         */
        private const val MATCH_THRESHOLD = 0.8

        /**
         * Returns lowercase synonyms for the listed system keys; any other key, null included,
         * falls back to the field's own lowercased label.
         */
        private fun getSynonyms(systemKey: String?, fieldLabel: String): List<String> {
            return when (systemKey) {
                SystemKey.Name.value -> listOf("name", "title", "item name", "product name", "item")
                SystemKey.Description.value -> listOf("description", "desc", "notes", "details", "note")
                SystemKey.Barcode.value -> listOf("barcode", "sku", "ean", "upc", "isbn", "code", "item code")
                SystemKey.Quantity.value -> listOf("quantity", "qty", "amount", "stock", "count", "stock quantity")
                SystemKey.Unit.value -> listOf("unit", "units", "measurement", "measure")
                SystemKey.MinQuantity.value -> listOf("min quantity", "min qty", "minimum", "reorder", "reorder point", "min stock")
                SystemKey.PurchasePrice.value -> listOf("purchase price", "cost", "buy price", "cost price", "purchase cost")
                SystemKey.SellPrice.value -> listOf("sell price", "price", "sale price", "selling price", "retail price")
                else -> listOf(fieldLabel.lowercase())
            }
        }
    }
}

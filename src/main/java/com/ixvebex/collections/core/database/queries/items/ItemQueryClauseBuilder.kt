package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.FilterValue
import com.ixvebex.collections.core.data.model.TextMatchType
import com.ixvebex.collections.core.data.model.field.SystemKey
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Builds parameterized SQL fragments for search and filter clauses.
 * Contains stateless helper methods to construct WHERE clauses.
 * Values are bound via ? placeholders and parameter lists; field IDs are embedded as escaped literals.
 */
object ItemQueryClauseBuilder {

    /**
     * Builds an SQL WHERE clause fragment for text search.
     * Searches text-representable fields (except system quantity, price and unit fields) with lowercase matching.
     * Uses bind parameters to prevent SQL injection.
     *
     * Searches:
     * 1. items.name (denormalized in ItemEntity)
     * 2. items.description (core field)
     * 3. items.barcode (core field, case-insensitive)
     * 4. collection_field_values.value_text (for all non-currency fields)
     * 5. collection_field_values.value_number (for NUMBER_ATTR, QUANTITY_ATTR)
     * 6. collection_field_values.value_date (for DATE_ATTR)
     * 7. collection_field_values.value_bool (for BOOLEAN_ATTR)
     * 8. dropdown_items.label_norm (for selected dropdown options)
     *
     * Example usage:
     * ```
     * val searchClause = ItemQueryClauseBuilder.buildSearchClause(searchQuery)
     * val fullQuery = "$baseQuery $searchClause"
     * ```
     *
     * @param searchQuery The raw text to search for. Case-insensitive.
     * @return SQL WHERE clause string (without "WHERE" keyword) or empty string if no search.
     */
    fun buildSearchClause(searchQuery: String?): String {
        // Blank input returns "" here, and addSearchParameters skips blank input the same way, so
        // no placeholders and no parameters are produced.
        if (searchQuery.isNullOrBlank()) {
            return ""
        }

        // Holds eight ? placeholders, bound top to bottom by addSearchParameters. The leading AND
        // means the caller must append this after an existing WHERE condition. System quantity,
        // price and unit fields are left out of both EXISTS searches.
        return """
            AND (
                i.name_lower LIKE '%' || ? || '%' OR
                LOWER(i.description) LIKE LOWER('%' || ? || '%') OR
                LOWER(i.barcode) LIKE LOWER('%' || ? || '%') OR
                EXISTS (
                    SELECT 1 FROM collection_field_values fv2
                    JOIN collection_fields f2 ON fv2.field_id = f2.id
                    WHERE fv2.collection_item_id = i.id
                    AND (f2.system_key IS NULL OR f2.system_key NOT IN ('${SystemKey.Quantity.value}', '${SystemKey.MinQuantity.value}', '${SystemKey.PurchasePrice.value}', '${SystemKey.SellPrice.value}', '${SystemKey.Unit.value}'))
                    AND (
                        (f2.type NOT IN ('CURRENCY_ATTR')
                            AND LOWER(fv2.value_text) LIKE LOWER('%' || ? || '%')) OR
                        (f2.type IN ('NUMBER_ATTR', 'QUANTITY_ATTR')
                            AND CAST(fv2.value_number AS TEXT) LIKE '%' || ? || '%') OR
                        (f2.type = 'DATE_ATTR'
                            AND fv2.value_date LIKE '%' || ? || '%') OR
                        (f2.type = 'BOOLEAN_ATTR'
                            AND CAST(fv2.value_bool AS TEXT) LIKE '%' || ? || '%')
                    )
                ) OR
                EXISTS (
                    SELECT 1 FROM collection_field_values fv3
                    JOIN dropdown_items fo3 ON fv3.option_id = fo3.id
                    JOIN collection_fields f3 ON fv3.field_id = f3.id
                    WHERE fv3.collection_item_id = i.id
                    AND (f3.system_key IS NULL OR f3.system_key NOT IN ('${SystemKey.Quantity.value}', '${SystemKey.MinQuantity.value}', '${SystemKey.PurchasePrice.value}', '${SystemKey.SellPrice.value}', '${SystemKey.Unit.value}'))
                    AND fo3.label_norm LIKE '%' || ? || '%'
                )
            )
            """.trimIndent()
    }

    /**
     * Builds an SQL WHERE clause fragment for field-based filters.
     * Applies filter state conditions with AND logic.
     * Uses bind parameters for filter values.
     *
     * Filter types supported:
     * - TextFilter: value_text match (equals or contains)
     * - DropdownFilter: collection_field_values.option_id IN (selected option IDs)
     * - BooleanFilter: collection_field_values.value_bool match
     * - NumberRangeFilter: collection_field_values.value_number BETWEEN min/max
     * - DateRangeFilter: collection_field_values.value_date BETWEEN start/end
     * - LowStock: items.quantity < items.min_quantity (denormalized fields)
     *
     * Example:
     * ```
     * val filterClause = ItemQueryClauseBuilder.buildFilterClause(filterState)
     * ```
     *
     * @param filterState The current filter state.
     * @return SQL WHERE clause string (without "WHERE" keyword) or empty string if no filters.
     */
    fun buildFilterClause(filterState: FilterState): String {
        // No active filters means no SQL and, in addFilterParameters, no parameters.
        if (filterState.activeFilters.isEmpty()) {
            return ""
        }

        val conditions = mutableListOf<String>()

        // Placeholders are emitted in the map's iteration order, and addFilterParameters walks the
        // same values in the same order. The map must not change between the two calls.
        for (filterValue in filterState.activeFilters.values) {
            when (filterValue) {
                is FilterValue.TextFilter -> {
                    // The SQL holds no wildcards; for CONTAINS the % signs are added to the bound
                    // value in addFilterParameters. Both sides are lowercased, so EQUALS is
                    // case-insensitive.
                    val operator = when (filterValue.matchType) {
                        TextMatchType.CONTAINS -> "LIKE"
                        TextMatchType.EQUALS -> "="
                    }
                    // The field id is embedded as a literal with single quotes doubled, so a'b
                    // becomes 'a''b' and stays inside the quotes.
                    conditions.add(
                        """
                        EXISTS (
                            SELECT 1 FROM collection_field_values fv_filter
                            WHERE fv_filter.collection_item_id = i.id
                            AND fv_filter.field_id = '${filterValue.fieldId.replace("'", "''")}'
                            AND LOWER(fv_filter.value_text) $operator LOWER(?)
                        )
                    """.trimIndent()
                    )
                }

                is FilterValue.DropdownFilter -> {
                    // An empty selection adds no condition, and addFilterParameters binds nothing
                    // for it. Three ids give "?,?,?".
                    if (filterValue.selectedOptionIds.isNotEmpty()) {
                        val placeholders = filterValue.selectedOptionIds.joinToString(",") { "?" }
                        conditions.add(
                            """
                            EXISTS (
                                SELECT 1 FROM collection_field_values fv_filter
                                WHERE fv_filter.collection_item_id = i.id
                                AND fv_filter.field_id = '${filterValue.fieldId.replace("'", "''")}'
                                AND fv_filter.option_id IN ($placeholders)
                            )
                        """.trimIndent()
                        )
                    }
                }

                is FilterValue.BooleanFilter -> {
                    conditions.add(
                        """
                        EXISTS (
                            SELECT 1 FROM collection_field_values fv_filter
                            WHERE fv_filter.collection_item_id = i.id
                            AND fv_filter.field_id = '${filterValue.fieldId.replace("'", "''")}'
                            AND fv_filter.value_bool = ?
                        )
                    """.trimIndent()
                    )
                }

                is FilterValue.NumberRangeFilter -> {
                    // Only the bounds that are set become conditions. With neither bound set the
                    // filter is dropped and binds nothing.
                    val rangeConditions = mutableListOf<String>()
                    if (filterValue.minValue != null) {
                        rangeConditions.add("fv_filter.value_number >= ?")
                    }
                    if (filterValue.maxValue != null) {
                        rangeConditions.add("fv_filter.value_number <= ?")
                    }
                    if (rangeConditions.isNotEmpty()) {
                        conditions.add(
                            """
                            EXISTS (
                                SELECT 1 FROM collection_field_values fv_filter
                                WHERE fv_filter.collection_item_id = i.id
                                AND fv_filter.field_id = '${filterValue.fieldId.replace("'", "''")}'
                                AND ${rangeConditions.joinToString(" AND ")}
                            )
                        """.trimIndent()
                        )
                    }
                }

                is FilterValue.DateRangeFilter -> {
                    // Dates are compared as text against ISO_LOCAL_DATE strings, so the order is
                    // right only if value_date uses the same yyyy-MM-dd form.
                    val dateConditions = mutableListOf<String>()
                    if (filterValue.startDate != null) {
                        dateConditions.add("fv_filter.value_date >= ?")
                    }
                    if (filterValue.endDate != null) {
                        dateConditions.add("fv_filter.value_date <= ?")
                    }
                    if (dateConditions.isNotEmpty()) {
                        conditions.add(
                            """
                            EXISTS (
                                SELECT 1 FROM collection_field_values fv_filter
                                WHERE fv_filter.collection_item_id = i.id
                                AND fv_filter.field_id = '${filterValue.fieldId.replace("'", "''")}'
                                AND ${dateConditions.joinToString(" AND ")}
                            )
                        """.trimIndent()
                        )
                    }
                }

                is FilterValue.LowStockFilter -> {
                    // Compares the item's own quantity and min_quantity columns:
                    // items.quantity < items.min_quantity (no EAV joins needed)
                    conditions.add(
                        """(i.quantity IS NOT NULL
AND i.min_quantity IS NOT NULL
AND i.quantity < i.min_quantity)"""
                    )
                }
            }
        }

        // All conditions are ANDed inside one group. If every filter was skipped (empty selection,
        // open ranges), this returns "".
        return if (conditions.isNotEmpty()) {
            "AND (" + conditions.joinToString(" AND ") + ")"
        } else {
            ""
        }
    }

    /**
     * Adds search query parameters to the parameter list.
     * Used to safely bind query parameters instead of string interpolation.
     *
     * Can be combined with filter parameters:
     * ```
     * val searchClause = buildSearchClause(searchQuery)
     * val filterClause = buildFilterClause(filterState)
     * val params = mutableListOf<Any>()
     * addSearchParameters(params, searchQuery)
     * addFilterParameters(params, filterState)
     * ```
     */
    fun addSearchParameters(params: MutableList<Any>, searchQuery: String?) {
        if (!searchQuery.isNullOrBlank()) {
            // Locale.ROOT keeps the lowercasing independent of the device locale. name_lower and
            // label_norm are compared without LOWER, so they need this pre-lowercased value.
            val lowerSearch = searchQuery.lowercase(Locale.ROOT)
            params.add(lowerSearch) // name_lower
            // Add 6 query placeholders + 1 EXISTS subquery parameter
            params.add(searchQuery) // description.LOWER(...)
            params.add(searchQuery) // barcode.LOWER(...)
            params.add(searchQuery) // collection_field_values.value_text.LOWER(...)
            params.add(searchQuery) // value_number (CAST TEXT)
            params.add(searchQuery) // value_date
            params.add(searchQuery) // value_bool (CAST TEXT)
            params.add(lowerSearch) // dropdown_items.label_norm
        }
    }

    /**
     * Adds filter state parameters to the parameter list.
     * Handles all filter types with their specific parameter requirements.
     *
     * Each filter type adds its parameters in a specific order matching its WHERE clause placeholders.
     * The order must match the EXISTS subqueries in buildFilterClause().
     */
    fun addFilterParameters(params: MutableList<Any>, filterState: FilterState) {
        // Must bind exactly one value per placeholder emitted by buildFilterClause, in the same
        // order.
        for (filterValue in filterState.activeFilters.values) {
            when (filterValue) {
                is FilterValue.TextFilter -> {
                    when (filterValue.matchType) {
                        // "red" becomes "%red%" for the LIKE placeholder. EQUALS binds the value
                        // unchanged.
                        TextMatchType.CONTAINS -> params.add("%${filterValue.value}%")
                        TextMatchType.EQUALS -> params.add(filterValue.value)
                    }
                }

                is FilterValue.DropdownFilter -> {
                    // One value per "?" in the IN list. An empty selection binds nothing, matching
                    // the skipped condition.
                    for (optionId in filterValue.selectedOptionIds) {
                        params.add(optionId)
                    }
                }

                is FilterValue.BooleanFilter -> {
                    params.add(filterValue.value)
                }

                is FilterValue.NumberRangeFilter -> {
                    // Min comes before max, matching the >= then <= order. A null bound binds
                    // nothing because its condition was omitted.
                    filterValue.minValue?.let { params.add(it) }
                    filterValue.maxValue?.let { params.add(it) }
                }

                is FilterValue.DateRangeFilter -> {
                    // Start comes before end, formatted as yyyy-MM-dd text to match the textual
                    // comparison.
                    filterValue.startDate?.let { params.add(it.format(DateTimeFormatter.ISO_LOCAL_DATE)) }
                    filterValue.endDate?.let { params.add(it.format(DateTimeFormatter.ISO_LOCAL_DATE)) }
                }

                is FilterValue.LowStockFilter -> {
                    // Uses only denormalized fields - no additional parameters needed
                }
            }
        }
    }
}

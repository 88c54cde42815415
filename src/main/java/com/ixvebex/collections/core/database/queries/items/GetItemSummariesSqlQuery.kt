/*
 * Builds a totals query for an item list: for each CURRENCY_ATTR or QUANTITY_ATTR field it sums
 * the values over the matching non-deleted items, and it attaches the total matching item count to
 * every row. The scope is either one folder and all its descendants or, when folderId is null, the
 * whole collection including items with no folder. The same search, filter and active-status
 * conditions go into both the count and the sum sections. For that reason buildParameters must
 * emit the bound values in exactly the order the placeholders appear in the chosen SQL text.
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.database.queries.SqlQuery

data class GetItemSummariesSqlQuery(
    val collectionId: String,
    val folderId: String?,
    val searchQuery: String = "",
    val filterState: FilterState = FilterState(),
    val showInactive: Boolean = false
) : SqlQuery() {

    /**
     * The branches differ only in where folder_tree starts and how items are matched to it. A
     * given folder seeds it with itself, while null seeds it with the collection's top-level
     * folders and also admits items whose folder_id is NULL. For the quantity system field the sum
     * reads i.quantity rather than the stored value. HAVING drops fields whose sum is NULL,
     * meaning every value was missing, and when no item matches there are no rows at all, so no
     * count comes back either.
     */
    override val sql: String = if (folderId != null) {
        """
        WITH RECURSIVE folder_tree AS (
            SELECT id
            FROM folders
            WHERE id = ?

            UNION ALL

            SELECT f.id
            FROM folders f
            INNER JOIN folder_tree ft ON f.parent_id = ft.id
        ),
        item_count AS (
            SELECT COUNT(DISTINCT i.id) as total_count
            FROM collection_items i
            WHERE i.collection_id = ?
              AND i.deleted_at IS NULL
              ${buildActiveClause()}
              AND i.folder_id IN (SELECT id FROM folder_tree)
              ${ItemQueryClauseBuilder.buildSearchClause(searchQuery)}
              ${ItemQueryClauseBuilder.buildFilterClause(filterState)}
        )
        SELECT
            f.id as field_id,
            f.label as field_label,
            f.type as field_type,
            f.system_key as field_system_key,
            f.config as field_config,
            (SELECT total_count FROM item_count) as item_count,
            SUM(
                CASE
                    WHEN f.system_key = 'quantity' THEN i.quantity
                    ELSE fv.value_number
                END
            ) as sum_value
        FROM collection_items i
        JOIN collection_fields f ON f.collection_id = i.collection_id
        LEFT JOIN collection_field_values fv
            ON fv.collection_item_id = i.id
            AND fv.field_id = f.id
        WHERE i.collection_id = ?
          AND i.deleted_at IS NULL
          ${buildActiveClause()}
          AND i.folder_id IN (SELECT id FROM folder_tree)
          AND (f.type = 'CURRENCY_ATTR' OR f.type = 'QUANTITY_ATTR')
          ${ItemQueryClauseBuilder.buildSearchClause(searchQuery)}
          ${ItemQueryClauseBuilder.buildFilterClause(filterState)}
        GROUP BY f.id, f.label, f.type, f.system_key, f.config
        HAVING sum_value IS NOT NULL
        """.trimIndent()
    } else {
        """
        WITH RECURSIVE folder_tree AS (
            SELECT id
            FROM folders
            WHERE collection_id = ?
              AND parent_id IS NULL

            UNION ALL

            SELECT f.id
            FROM folders f
            INNER JOIN folder_tree ft ON f.parent_id = ft.id
        ),
        item_count AS (
            SELECT COUNT(DISTINCT i.id) as total_count
            FROM collection_items i
            WHERE i.collection_id = ?
              AND i.deleted_at IS NULL
              ${buildActiveClause()}
              AND (i.folder_id IS NULL OR i.folder_id IN (SELECT id FROM folder_tree))
              ${ItemQueryClauseBuilder.buildSearchClause(searchQuery)}
              ${ItemQueryClauseBuilder.buildFilterClause(filterState)}
        )
        SELECT
            f.id as field_id,
            f.label as field_label,
            f.type as field_type,
            f.system_key as field_system_key,
            f.config as field_config,
            (SELECT total_count FROM item_count) as item_count,
            SUM(
                CASE
                    WHEN f.system_key = 'quantity' THEN i.quantity
                    ELSE fv.value_number
                END
            ) as sum_value
        FROM collection_items i
        JOIN collection_fields f ON f.collection_id = i.collection_id
        LEFT JOIN collection_field_values fv
            ON fv.collection_item_id = i.id
            AND fv.field_id = f.id
        WHERE i.collection_id = ?
          AND i.deleted_at IS NULL
          ${buildActiveClause()}
          AND (i.folder_id IS NULL OR i.folder_id IN (SELECT id FROM folder_tree))
          AND (f.type = 'CURRENCY_ATTR' OR f.type = 'QUANTITY_ATTR')
          ${ItemQueryClauseBuilder.buildSearchClause(searchQuery)}
          ${ItemQueryClauseBuilder.buildFilterClause(filterState)}
        GROUP BY f.id, f.label, f.type, f.system_key, f.config
        HAVING sum_value IS NOT NULL
        """.trimIndent()
    }

    /**
     * Adds no placeholder, so it never shifts parameter positions; setting showInactive to true
     * removes the active filter entirely.
     */
    private fun buildActiveClause(): String {
        return if (showInactive) "" else "AND i.active = 1"
    }

    /**
     * Declared after sql, so it is computed at construction, after the SQL text it has to match.
     */
    override val parameters: List<Any> = buildParameters()

    private fun buildParameters(): List<Any> {
        val params = mutableListOf<Any>()
        // Folder branch: folderId seeds folder_tree, then collectionId plus the search and filter
        // values go to item_count, then collectionId plus the same values again go to the main
        // SELECT, for example [F, C, s…, C, s…].
        if (folderId != null) {
            params.add(folderId)
            params.add(collectionId)
            addSearchAndFilterParameters(params)
            params.add(collectionId)
            addSearchAndFilterParameters(params)
        } else {
            // Root-scope branch: the folder_tree seed and item_count both take collectionId here,
            // so C appears three times in total.
            params.add(collectionId)
            params.add(collectionId)
            addSearchAndFilterParameters(params)
            params.add(collectionId)
            addSearchAndFilterParameters(params)
        }
        return params
    }

    /**
     * Search values come before filter values because the search clause comes before the filter
     * clause in each SQL section; swapping them would bind values to the wrong placeholders.
     */
    private fun addSearchAndFilterParameters(params: MutableList<Any>) {
        ItemQueryClauseBuilder.addSearchParameters(params, searchQuery)
        ItemQueryClauseBuilder.addFilterParameters(params, filterState)
    }
}

package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.data.model.FolderScope
import com.ixvebex.collections.core.data.model.ItemsQueryParams
import com.ixvebex.collections.core.data.model.SortDirection
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL-запрос для получения элементов коллекции с их значениями полей.
 *
 * Возвращает плоскую таблицу, где каждая строка содержит элемент
 * с одним из его полей.
 *
 * ## Архитектура полей:
 * - Системные поля (данные в таблице items): name, description, barcode, quantity, unit, etc.
 * - Кастомные поля (данные в таблице collection_field_values): все остальные поля
 *
 * @property collectionId Идентификатор коллекции
 * @property queryParams Параметры запроса: папка, поиск, фильтры, сортировка, показ неактивных
 */
data class GetItemsWithFieldValuesSqlQuery(
    val collectionId: String,
    val queryParams: ItemsQueryParams = ItemsQueryParams()
) : SqlQuery() {

    /**
     * Joining every field of the collection gives one row per item per field. The LEFT JOIN keeps
     * fields that have no stored value. In that case field_value_id is synthesized: field f1 on
     * item i7 gives "system_f1_i7".
     */
    override val sql: String = """
        SELECT
            i.id as item_id,
            i.name as item_name,
            i.description as item_description,
            i.barcode as item_barcode,
            i.quantity as item_quantity,
            i.unit as item_unit,
            i.min_quantity as item_min_quantity,
            i.purchase_price as item_purchase_price,
            i.sell_price as item_sell_price,
            i.image_path as item_image_path,
            i.created_at as item_created_at,
            i.updated_at as item_updated_at,
            i.deleted_at as item_deleted_at,
            i.folder_id as item_folder_id,
            i.active as item_active,
            COALESCE(fv.id, 'system_' || f.id || '_' || i.id) as field_value_id,
            f.id as field_id,
            CASE 
                WHEN f.system_key = '${SystemKey.Name.value}' THEN i.name
                WHEN f.system_key = '${SystemKey.Description.value}' THEN i.description
                WHEN f.system_key = '${SystemKey.Barcode.value}' THEN i.barcode
                WHEN f.system_key = '${SystemKey.Quantity.value}' THEN COALESCE(CAST(i.quantity AS TEXT), fv.value_text)
                WHEN f.system_key = '${SystemKey.Unit.value}' THEN COALESCE(i.unit, fv.value_text)
                WHEN f.system_key = '${SystemKey.MinQuantity.value}' THEN COALESCE(CAST(i.min_quantity AS TEXT), fv.value_text)
                WHEN f.system_key = '${SystemKey.PurchasePrice.value}' THEN COALESCE(CAST(i.purchase_price AS TEXT), fv.value_text)
                WHEN f.system_key = '${SystemKey.SellPrice.value}' THEN COALESCE(CAST(i.sell_price AS TEXT), fv.value_text)
                ELSE fv.value_text
            END as value_text,
            CASE 
                WHEN f.system_key = '${SystemKey.Quantity.value}' THEN COALESCE(i.quantity, fv.value_number)
                WHEN f.system_key = '${SystemKey.MinQuantity.value}' THEN COALESCE(i.min_quantity, fv.value_number)
                WHEN f.system_key = '${SystemKey.PurchasePrice.value}' THEN COALESCE(i.purchase_price, fv.value_number)
                WHEN f.system_key = '${SystemKey.SellPrice.value}' THEN COALESCE(i.sell_price, fv.value_number)
                ELSE fv.value_number
            END as value_number,
            fv.value_date as value_date,
            fv.value_bool as value_bool,
            fv.option_id as option_id,
            COALESCE(fv.created_at, i.created_at) as field_value_created_at,
            f.label as field_label,
            f.type as field_type,
            f.system_key as system_key,
            f.config as field_config,
            fo.label as option_label,
            fo.color as option_color
        FROM collection_items i
        JOIN collection_fields f ON f.collection_id = i.collection_id
        LEFT JOIN collection_field_values fv 
            ON i.id = fv.collection_item_id
            AND fv.field_id = f.id
        LEFT JOIN dropdown_items fo 
            ON fv.option_id = fo.id
        WHERE i.collection_id = ?
          AND i.deleted_at IS NULL
          ${buildFolderClause()}
          ${buildInactiveClause()}
          ${ItemQueryClauseBuilder.buildSearchClause(queryParams.searchQuery)}
          ${ItemQueryClauseBuilder.buildFilterClause(queryParams.filterState)}
        GROUP BY i.id, f.id, fo.id
        ${buildOrderByClause()}
    """.trimIndent()

    /**
     * The order here must follow the order of "?" placeholders in sql: collection id, then folder,
     * then search, then filters. The inactive clause and ORDER BY add no placeholders.
     */
    override val parameters: List<Any> = buildList {
        add(collectionId)

        // Добавляем параметр для папки при фильтрации по папке
        val folderScope = queryParams.folderScope
        when (folderScope) {
            is FolderScope.Specific -> {
                // Only Specific adds a value, because only that branch of buildFolderClause emits
                // "?". Both places must change together.
                add(folderScope.folderId)
            }
            else -> { /* FolderScope.All, FolderScope.RootOnly не требуют параметров */ }
        }

        // Добавляем параметры для условий поиска
        ItemQueryClauseBuilder.addSearchParameters(this, queryParams.searchQuery)

        // Добавляем параметры для фильтров
        ItemQueryClauseBuilder.addFilterParameters(this, queryParams.filterState)
    }

    /**
     * Строит условие WHERE для фильтра по папке.
     *
     * - [FolderScope.All] → пустая строка (показываем все элементы)
     * - [FolderScope.RootOnly] → фильтрация только по корневым элементам
     * - [FolderScope.Specific] → фильтрация по конкретной папке
     */
    private fun buildFolderClause(): String {
        // The when is exhaustive over FolderScope, so adding a new scope requires a branch here
        // and in parameters.
        return when (queryParams.folderScope) {
            is FolderScope.All -> {
                "" // Без фильтра - показываем все элементы
            }
            is FolderScope.RootOnly -> {
                "AND i.folder_id IS NULL"
            }
            is FolderScope.Specific -> {
                "AND i.folder_id = ?"
            }
        }
    }

    private fun buildInactiveClause(): String {
        // When showInactive is false, only rows with active = 1 are returned.
        return if (queryParams.showInactive) {
            "" // Без фильтра - показываем все элементы
        } else {
            "AND i.active = 1" // Только активные элементы
        }
    }

    /**
     * Строит секцию ORDER BY на основе конфигурации сортировки.
     *
     * Генерирует динамическую сортировку с учётом:
     * - Системных полей (name, barcode, quantity, etc.)
     * - Кастомных полей по типу данных (TEXT_ATTR, NUMBER_ATTR, DATE_ATTR)
     * - Дополнительной сортировки по порядку полей
     *
     * Если сортировка не задана, возвращает пустую строку (без ORDER BY).
     *
     * @return Строка вида "ORDER BY ..." или пустая строка
     */
    private fun buildOrderByClause(): String {
        // With no active sorts there is no ORDER BY at all, so not even the f.order_index ordering
        // of fields is applied.
        val activeSorts = queryParams.sortConfig.filter { it.sortDirection != SortDirection.NONE }

        if (activeSorts.isEmpty()) {
            return "" // Нет сортировки - возвращаем без ORDER BY
        }

        val orderByParts = activeSorts.map { sortField ->
            val direction = when (sortField.sortDirection) {
                SortDirection.ASC -> "ASC"
                SortDirection.DESC -> "DESC"
                // Unreachable after the filter above. The empty string is removed by the
                // isNotBlank filter below.
                SortDirection.NONE -> return@map "" // Этот случай уже отфильтрован выше
            }

            // NULL значения всегда в конце независимо от направления
            val nullsOrder = when (sortField.sortDirection) {
                SortDirection.ASC, SortDirection.DESC -> "NULLS LAST"
                SortDirection.NONE -> "" // Этот случай уже отфильтрован выше
            }

            // Any key that is not one of these system keys, including null, is sorted as a custom
            // field.
            when (sortField.systemKey) {
                SystemKey.Name.value -> "i.name $direction $nullsOrder"

                SystemKey.Description.value -> "i.description $direction $nullsOrder"

                SystemKey.Barcode.value -> "i.barcode $direction $nullsOrder"

                SystemKey.Unit.value -> "i.unit $direction $nullsOrder"

                SystemKey.Quantity.value -> "i.quantity $direction $nullsOrder"

                SystemKey.MinQuantity.value -> "i.min_quantity $direction $nullsOrder"

                SystemKey.PurchasePrice.value -> "i.purchase_price $direction $nullsOrder"

                SystemKey.SellPrice.value -> "i.sell_price $direction $nullsOrder"

                else -> {
                    // Кастомное поле - сортировка по значению из collection_field_values,
                    // колонка значения выбирается по типу поля
                    // Идентификатор поля вставляется в SQL-литерал, кавычки экранируются
                    val fieldIdLiteral = sortField.fieldId.replace("'", "''")
                    // The field id goes into the SQL as a literal, not a parameter, so single
                    // quotes are doubled. LIMIT 1 picks one value if an item has several for the
                    // field.
                    when (sortField.fieldType) {
                        "TEXT_ATTR" -> {
                            "(SELECT fv2.value_text FROM collection_field_values fv2 " +
                                    "WHERE fv2.collection_item_id = i.id AND fv2.field_id = '$fieldIdLiteral' LIMIT 1) " +
                                    "COLLATE NOCASE $direction ${if (sortField.sortDirection != SortDirection.NONE) "NULLS LAST" else ""}"
                        }
                        "NUMBER_ATTR", "CURRENCY_ATTR", "QUANTITY_ATTR" -> {
                            "(SELECT fv2.value_number FROM collection_field_values fv2 " +
                                    "WHERE fv2.collection_item_id = i.id AND fv2.field_id = '$fieldIdLiteral' LIMIT 1) " +
                                    "$direction ${if (sortField.sortDirection != SortDirection.NONE) "NULLS LAST" else ""}"
                        }
                        "DATE_ATTR" -> {
                            "(SELECT fv2.value_date FROM collection_field_values fv2 " +
                                    "WHERE fv2.collection_item_id = i.id AND fv2.field_id = '$fieldIdLiteral' LIMIT 1) " +
                                    "$direction ${if (sortField.sortDirection != SortDirection.NONE) "NULLS LAST" else ""}"
                        }
                        "DROPDOWN_ATTR" -> {
                            // Сортировка по sort_index из dropdown_items
                            "(SELECT fo2.sort_index FROM collection_field_values fv2 " +
                                    "LEFT JOIN dropdown_items fo2 ON fv2.option_id = fo2.id " +
                                    "WHERE fv2.collection_item_id = i.id AND fv2.field_id = '$fieldIdLiteral' LIMIT 1) " +
                                    "$direction ${if (sortField.sortDirection != SortDirection.NONE) "NULLS LAST" else ""}"
                        }
                        "BOOLEAN_ATTR" -> {
                            "(SELECT fv2.value_bool FROM collection_field_values fv2 " +
                                    "WHERE fv2.collection_item_id = i.id AND fv2.field_id = '$fieldIdLiteral' LIMIT 1) " +
                                    "$direction ${if (sortField.sortDirection != SortDirection.NONE) "NULLS LAST" else ""}"
                        }
                        else -> {
                            // Для прочих и неизвестных типов - сортировка по первому доступному значению
                            "(SELECT COALESCE(fv2.value_text, CAST(fv2.value_number AS TEXT), fv2.value_date) " +
                                    "FROM collection_field_values fv2 " +
                                    "WHERE fv2.collection_item_id = i.id AND fv2.field_id = '$fieldIdLiteral' LIMIT 1) " +
                                    "$direction NULLS LAST"
                        }
                    }
                }
            }
        }.filter { it.isNotBlank() } // Удаляем пустые строки (для NONE)

        // Дополнительная сортировка по порядку полей
        val orderByClause = (orderByParts + "f.order_index ASC").joinToString(", ")

        // Example result: "ORDER BY i.name ASC NULLS LAST, f.order_index ASC". f.order_index is
        // always last, so within equal sort keys the fields follow their configured order.
        return "ORDER BY $orderByClause"
    }
}

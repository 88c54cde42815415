/*
 * Builds the read query for one item, returning one row per field of the item's collection. Each
 * row repeats the item's own columns alongside that field's definition, its stored value and, for
 * dropdown values, the chosen option's label and color. The item ID is the only bound value, and
 * both sql and parameters are fixed when the object is built. Rows come back in field order_index
 * order, and a soft-deleted or unknown ID yields no rows.
 */
package com.ixvebex.collections.core.database.queries.items

import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.database.queries.SqlQuery

/**
 * SQL query for fetching a single item by ID with all field values.
 */
data class GetItemByIdSqlQuery(
    val itemId: String
) : SqlQuery() {

    /**
     * Fields tagged with a system key read their value from the item's own columns rather than
     * from collection_field_values. Quantity, unit, min quantity and the two prices fall back to
     * the stored value only when the column is NULL, while name, description and barcode have no
     * fallback. Where no stored value exists, field_value_id is synthesized (field f1 on item i9
     * gives system_f1_i9) and its created_at takes the item's. Because fields are inner-joined, an
     * item whose collection has no fields returns no rows.
     */
    override val sql: String = """
        SELECT
            i.id as item_id,
            i.collection_id as item_collection_id,
            i.name as item_name,
            i.description as item_description,
            i.barcode as item_barcode,
            i.quantity as item_quantity,
            i.unit as item_unit,
            i.min_quantity as item_min_quantity,
            i.purchase_price as item_purchase_price,
            i.sell_price as item_sell_price,
            i.created_at as item_created_at,
            i.image_path as item_image_path,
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
        WHERE i.id = ? 
          AND i.deleted_at IS NULL
        ORDER BY f.order_index ASC
    """.trimIndent()

    /**
     * Supplies the item ID for the single placeholder in WHERE i.id = ?.
     */
    override val parameters: List<Any> = listOf(itemId)
}

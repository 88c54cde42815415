package com.ixvebex.collections.core.database.brilefen

import com.brilefen.db.schema.PendingStatement
import com.brilefen.db.schema.PendingStatementParameter
import com.brilefen.db.schema.RawTable
import com.brilefen.db.schema.Schema

/**
 * Raw tables: BrileFen applies each synced row through these put and delete statements and does
 * not create or manage the tables itself. The SQLite tables must already exist, with every listed
 * column, before rows arrive.
 */
val schema = Schema(
    listOf(

        // --- collections ---
        RawTable(
            name = "collections",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO collections (id, user_id, name, created_at, updated_at, color, emoji) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("user_id"),
                    PendingStatementParameter.Column("name"),
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("updated_at"),
                    PendingStatementParameter.Column("color"),
                    PendingStatementParameter.Column("emoji")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM collections WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- collection_items ---
        RawTable(
            name = "collection_items",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO collection_items " +
                    "(id, created_at, collection_id, name, name_lower, description, barcode, " +
                    "quantity, unit, min_quantity, purchase_price, sell_price, image_path, " +
                    "updated_at, deleted_at, folder_id, active) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("name"),
                    PendingStatementParameter.Column("name_lower"),
                    PendingStatementParameter.Column("description"),
                    PendingStatementParameter.Column("barcode"),
                    PendingStatementParameter.Column("quantity"),
                    PendingStatementParameter.Column("unit"),
                    PendingStatementParameter.Column("min_quantity"),
                    PendingStatementParameter.Column("purchase_price"),
                    PendingStatementParameter.Column("sell_price"),
                    PendingStatementParameter.Column("image_path"),
                    PendingStatementParameter.Column("updated_at"),
                    PendingStatementParameter.Column("deleted_at"),
                    PendingStatementParameter.Column("folder_id"),
                    PendingStatementParameter.Column("active")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM collection_items WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- collection_fields ---
        RawTable(
            name = "collection_fields",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO collection_fields " +
                    "(id, collection_id, label, type, required, order_index, system_key, created_at, config) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("label"),
                    PendingStatementParameter.Column("type"),
                    PendingStatementParameter.Column("required"),
                    PendingStatementParameter.Column("order_index"),
                    PendingStatementParameter.Column("system_key"),
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("config")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM collection_fields WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- collection_field_values ---
        RawTable(
            name = "collection_field_values",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO collection_field_values " +
                    "(id, created_at, collection_item_id, field_id, value_text, value_number, value_date, value_bool, collection_id, option_id) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("collection_item_id"),
                    PendingStatementParameter.Column("field_id"),
                    PendingStatementParameter.Column("value_text"),
                    PendingStatementParameter.Column("value_number"),
                    PendingStatementParameter.Column("value_date"),
                    PendingStatementParameter.Column("value_bool"),
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("option_id")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM collection_field_values WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- item_media ---
        RawTable(
            name = "item_media",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO item_media " +
                    "(id, collection_id, item_id, owner_type, field_id, path, is_primary, sort_index, created_by, created_at) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("item_id"),
                    PendingStatementParameter.Column("owner_type"),
                    PendingStatementParameter.Column("field_id"),
                    PendingStatementParameter.Column("path"),
                    PendingStatementParameter.Column("is_primary"),
                    PendingStatementParameter.Column("sort_index"),
                    PendingStatementParameter.Column("created_by"),
                    PendingStatementParameter.Column("created_at")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM item_media WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- dropdown_items ---
        RawTable(
            name = "dropdown_items",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO dropdown_items " +
                    "(id, field_id, label, label_norm, color, sort_index, created_at, collection_id, is_default) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("field_id"),
                    PendingStatementParameter.Column("label"),
                    PendingStatementParameter.Column("label_norm"),
                    PendingStatementParameter.Column("color"),
                    PendingStatementParameter.Column("sort_index"),
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("is_default")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM dropdown_items WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- membership ---
        RawTable(
            name = "membership",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO membership " +
                    "(id, collection_id, user_id, role, status, inviter_id, created_at, member_email, owner_email) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("user_id"),
                    PendingStatementParameter.Column("role"),
                    PendingStatementParameter.Column("status"),
                    PendingStatementParameter.Column("inviter_id"),
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("member_email"),
                    PendingStatementParameter.Column("owner_email")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM membership WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- members ---
        RawTable(
            name = "members",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO members (id, owner_id, user_id, email, alias, created_at) " +
                    "VALUES (?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("owner_id"),
                    PendingStatementParameter.Column("user_id"),
                    PendingStatementParameter.Column("email"),
                    PendingStatementParameter.Column("alias"),
                    PendingStatementParameter.Column("created_at")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM members WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- user_settings ---
        RawTable(
            name = "user_settings",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO user_settings (id, user_id, key, value, updated_at) " +
                    "VALUES (?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("user_id"),
                    PendingStatementParameter.Column("key"),
                    PendingStatementParameter.Column("value"),
                    PendingStatementParameter.Column("updated_at")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM user_settings WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- collection_preferences ---
        RawTable(
            name = "collection_preferences",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO collection_preferences " +
                    "(id, user_id, collection_id, sort_config, view_config) " +
                    "VALUES (?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("user_id"),
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("sort_config"),
                    PendingStatementParameter.Column("view_config")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM collection_preferences WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        ),

        // --- folders ---
        RawTable(
            name = "folders",
            put = PendingStatement(
                sql = "INSERT OR REPLACE INTO folders " +
                    "(id, collection_id, parent_id, name, name_norm, color, image_path, created_at, updated_at) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                parameters = listOf(
                    PendingStatementParameter.Id,
                    PendingStatementParameter.Column("collection_id"),
                    PendingStatementParameter.Column("parent_id"),
                    PendingStatementParameter.Column("name"),
                    PendingStatementParameter.Column("name_norm"),
                    PendingStatementParameter.Column("color"),
                    PendingStatementParameter.Column("image_path"),
                    PendingStatementParameter.Column("created_at"),
                    PendingStatementParameter.Column("updated_at")
                )
            ),
            delete = PendingStatement(
                sql = "DELETE FROM folders WHERE id = ?",
                parameters = listOf(PendingStatementParameter.Id)
            )
        )
    )
)

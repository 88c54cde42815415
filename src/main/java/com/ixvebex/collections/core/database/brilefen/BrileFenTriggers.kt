/*
 * Installs SQLite triggers on eleven app tables so that each row inserted, updated or deleted
 * there also queues one entry in brilefen_crud. createAllTriggers first runs dropAllTriggers and
 * then the per-table create helpers. Each create helper issues three CREATE TRIGGER statements
 * through BrileFenDatabase.execute, and each drop helper issues the three matching DROP TRIGGER
 * statements. Inserts and updates both queue op 'PUT' with a json_object snapshot of the new row,
 * while deletes queue op 'DELETE' with only the old id and the table name. The object keeps no
 * state; the create and drop helpers only share the trigger names, which must be spelt identically
 * in both.
 */
package com.ixvebex.collections.core.database.brilefen

import com.brilefen.BrileFenDatabase

/**
 * Creates INSERT/UPDATE/DELETE triggers on the app's tables.
 *
 * After a local CRUD operation, these triggers write a row into `brilefen_crud`.
 */
object BrileFenTriggers {

    // Existing triggers are dropped first so the definitions below are always recreated.
    suspend fun createAllTriggers(database: BrileFenDatabase) {
        // The calls run one after another, and nothing here wraps them in a transaction. If any
        // execute throws, the helpers after it never run, so tables earlier in this list have
        // triggers and later ones have none.
        dropAllTriggers(database)
        // Order among the create helpers matters only when a failure stops the sequence. Each
        // trigger watches one table and writes only to brilefen_crud, so no trigger relies on
        // another.
        createCollectionsTriggers(database)
        createItemsTriggers(database)
        createFieldsTriggers(database)
        createFieldValuesTriggers(database)
        createItemMediaTriggers(database)
        createDropdownItemsTriggers(database)
        createMembershipTriggers(database)
        createMembersTriggers(database)
        createUserSettingsTriggers(database)
        createCollectionPreferencesTriggers(database)
        // Folders are created last, after collection_preferences, even though their section sits
        // earlier in the object. dropAllTriggers likewise drops them last.
        createFoldersTriggers(database)
    }

    /**
     * While these triggers are absent, local writes add nothing to brilefen_crud. IF EXISTS means
     * this does not fail on a database that never had them. Every trigger name created below needs
     * a matching DROP here, or createAllTriggers keeps its stale body.
     */
    suspend fun dropAllTriggers(database: BrileFenDatabase) {
        // Each drop helper removes only the three trigger names its create helper defines. Table
        // rows and rows already queued in brilefen_crud are left as they are.
        dropCollectionsTriggers(database)
        dropItemsTriggers(database)
        dropFieldsTriggers(database)
        dropFieldValuesTriggers(database)
        dropItemMediaTriggers(database)
        dropDropdownItemsTriggers(database)
        dropMembershipTriggers(database)
        dropMembersTriggers(database)
        dropUserSettingsTriggers(database)
        dropCollectionPreferencesTriggers(database)
        dropFoldersTriggers(database)
    }

    /**
     * These names must match createCollectionsTriggers exactly. Because of IF EXISTS, a misspelt
     * name here is dropped silently as a no-op, and the later IF NOT EXISTS create then skips the
     * old trigger, leaving it in place.
     */
    private suspend fun dropCollectionsTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS collections_insert")
        database.execute("DROP TRIGGER IF EXISTS collections_update")
        database.execute("DROP TRIGGER IF EXISTS collections_delete")
    }

    /**
     * Follows the <table>_insert/_update/_delete naming and pairs with createItemsTriggers for
     * collection_items.
     */
    private suspend fun dropItemsTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS collection_items_insert")
        database.execute("DROP TRIGGER IF EXISTS collection_items_update")
        database.execute("DROP TRIGGER IF EXISTS collection_items_delete")
    }

    /**
     * Pairs with createFieldsTriggers.
     */
    private suspend fun dropFieldsTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS collection_fields_insert")
        database.execute("DROP TRIGGER IF EXISTS collection_fields_update")
        database.execute("DROP TRIGGER IF EXISTS collection_fields_delete")
    }

    /**
     * Pairs with createFieldValuesTriggers.
     */
    private suspend fun dropFieldValuesTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS collection_field_values_insert")
        database.execute("DROP TRIGGER IF EXISTS collection_field_values_update")
        database.execute("DROP TRIGGER IF EXISTS collection_field_values_delete")
    }

    /**
     * Pairs with createItemMediaTriggers.
     */
    private suspend fun dropItemMediaTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS item_media_insert")
        database.execute("DROP TRIGGER IF EXISTS item_media_update")
        database.execute("DROP TRIGGER IF EXISTS item_media_delete")
    }

    /**
     * Pairs with createDropdownItemsTriggers.
     */
    private suspend fun dropDropdownItemsTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS dropdown_items_insert")
        database.execute("DROP TRIGGER IF EXISTS dropdown_items_update")
        database.execute("DROP TRIGGER IF EXISTS dropdown_items_delete")
    }

    /**
     * Pairs with createMembershipTriggers. The names here start with the singular membership, not
     * members.
     */
    private suspend fun dropMembershipTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS membership_insert")
        database.execute("DROP TRIGGER IF EXISTS membership_update")
        database.execute("DROP TRIGGER IF EXISTS membership_delete")
    }

    /**
     * Pairs with createMembersTriggers, a separate table from membership.
     */
    private suspend fun dropMembersTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS members_insert")
        database.execute("DROP TRIGGER IF EXISTS members_update")
        database.execute("DROP TRIGGER IF EXISTS members_delete")
    }

    /**
     * Pairs with createUserSettingsTriggers.
     */
    private suspend fun dropUserSettingsTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS user_settings_insert")
        database.execute("DROP TRIGGER IF EXISTS user_settings_update")
        database.execute("DROP TRIGGER IF EXISTS user_settings_delete")
    }

    /**
     * Pairs with createCollectionPreferencesTriggers.
     */
    private suspend fun dropCollectionPreferencesTriggers(database: BrileFenDatabase) {
        database.execute("DROP TRIGGER IF EXISTS collection_preferences_insert")
        database.execute("DROP TRIGGER IF EXISTS collection_preferences_update")
        database.execute("DROP TRIGGER IF EXISTS collection_preferences_delete")
    }

    // ── collections ──────────────────────────────────────────────────────────

    private suspend fun createCollectionsTriggers(database: BrileFenDatabase) {
        // AFTER INSERT FOR EACH ROW fires once per inserted row, so a three-row INSERT queues
        // three entries. The queued id is the row's own id, and data holds seven keys read from
        // NEW. For example, inserting a collection whose emoji is NULL yields data with
        // "emoji":null, because json_object writes SQL NULL as JSON null.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collections_insert
            AFTER INSERT ON collections
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collections', json_object(
                    'id', NEW.id,
                    'user_id', NEW.user_id,
                    'name', NEW.name,
                    'created_at', NEW.created_at,
                    'updated_at', NEW.updated_at,
                    'color', NEW.color,
                    'emoji', NEW.emoji
                ));
            END;
        """)
        // An update queues the same op 'PUT' and the full seven-key snapshot, not just the changed
        // columns. Renaming a collection still sends user_id, color, emoji and both timestamps.
        // SQLite fires this trigger for every row an UPDATE matches, even when no value changes,
        // so such an UPDATE still queues an entry.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collections_update
            AFTER UPDATE ON collections
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collections', json_object(
                    'id', NEW.id,
                    'user_id', NEW.user_id,
                    'name', NEW.name,
                    'created_at', NEW.created_at,
                    'updated_at', NEW.updated_at,
                    'color', NEW.color,
                    'emoji', NEW.emoji
                ));
            END;
        """)
        // A DELETE trigger can read only OLD. The entry carries the removed id and the literal
        // type, and data is left out of the column list, so it takes whatever default that column
        // has.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collections_delete
            AFTER DELETE ON collections
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'collections');
            END;
        """)
    }

    // ── collection_items ─────────────────────────────────────────────────────

    private suspend fun createItemsTriggers(database: BrileFenDatabase) {
        // The collection_items snapshot has seventeen keys. Setting deleted_at is an UPDATE, so it
        // goes through the update trigger and queues a PUT carrying the new deleted_at. Only
        // actually removing the row queues a DELETE.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_items_insert
            AFTER INSERT ON collection_items
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_items', json_object(
                    'id', NEW.id,
                    'created_at', NEW.created_at,
                    'collection_id', NEW.collection_id,
                    'name', NEW.name,
                    'name_lower', NEW.name_lower,
                    'description', NEW.description,
                    'barcode', NEW.barcode,
                    'quantity', NEW.quantity,
                    'unit', NEW.unit,
                    'min_quantity', NEW.min_quantity,
                    'purchase_price', NEW.purchase_price,
                    'sell_price', NEW.sell_price,
                    'image_path', NEW.image_path,
                    'updated_at', NEW.updated_at,
                    'deleted_at', NEW.deleted_at,
                    'folder_id', NEW.folder_id,
                    'active', NEW.active
                ));
            END;
        """)
        // This is a second, separate copy of the insert trigger's key list. A new collection_items
        // column appears in data only once both copies name it and createAllTriggers has run again
        // to replace the installed triggers.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_items_update
            AFTER UPDATE ON collection_items
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_items', json_object(
                    'id', NEW.id,
                    'created_at', NEW.created_at,
                    'collection_id', NEW.collection_id,
                    'name', NEW.name,
                    'name_lower', NEW.name_lower,
                    'description', NEW.description,
                    'barcode', NEW.barcode,
                    'quantity', NEW.quantity,
                    'unit', NEW.unit,
                    'min_quantity', NEW.min_quantity,
                    'purchase_price', NEW.purchase_price,
                    'sell_price', NEW.sell_price,
                    'image_path', NEW.image_path,
                    'updated_at', NEW.updated_at,
                    'deleted_at', NEW.deleted_at,
                    'folder_id', NEW.folder_id,
                    'active', NEW.active
                ));
            END;
        """)
        // Each DELETE entry covers exactly one removed collection_items row. Nothing here queues
        // entries for field values or media that refer to that item.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_items_delete
            AFTER DELETE ON collection_items
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'collection_items');
            END;
        """)
    }

    // ── collection_fields ────────────────────────────────────────────────────

    private suspend fun createFieldsTriggers(database: BrileFenDatabase) {
        // The 'type' key in data is collection_fields' own type column. It is distinct from
        // brilefen_crud.type, which is always the literal 'collection_fields'. If config holds
        // JSON text, json_object stores it as a quoted string, so '{"a":1}' becomes
        // "config":"{\"a\":1}" rather than a nested object.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_fields_insert
            AFTER INSERT ON collection_fields
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_fields', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'label', NEW.label,
                    'type', NEW.type,
                    'required', NEW.required,
                    'order_index', NEW.order_index,
                    'system_key', NEW.system_key,
                    'created_at', NEW.created_at,
                    'config', NEW.config
                ));
            END;
        """)
        // Rewriting order_index across several fields in one UPDATE queues one PUT per changed
        // row, each with all nine keys.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_fields_update
            AFTER UPDATE ON collection_fields
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_fields', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'label', NEW.label,
                    'type', NEW.type,
                    'required', NEW.required,
                    'order_index', NEW.order_index,
                    'system_key', NEW.system_key,
                    'created_at', NEW.created_at,
                    'config', NEW.config
                ));
            END;
        """)
        // Queues only the field's id. Its dropdown_items and collection_field_values rows queue
        // nothing unless they are deleted themselves.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_fields_delete
            AFTER DELETE ON collection_fields
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'collection_fields');
            END;
        """)
    }

    // ── collection_field_values ──────────────────────────────────────────────

    private suspend fun createFieldValuesTriggers(database: BrileFenDatabase) {
        // All four value columns are always included, even when only one is set; the unset ones
        // appear as JSON null. If value_bool is stored as the integer 1, data shows 1, not true,
        // because json_object writes SQLite integers as JSON numbers.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_field_values_insert
            AFTER INSERT ON collection_field_values
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_field_values', json_object(
                    'id', NEW.id,
                    'created_at', NEW.created_at,
                    'collection_item_id', NEW.collection_item_id,
                    'field_id', NEW.field_id,
                    'value_text', NEW.value_text,
                    'value_number', NEW.value_number,
                    'value_date', NEW.value_date,
                    'value_bool', NEW.value_bool,
                    'collection_id', NEW.collection_id,
                    'option_id', NEW.option_id
                ));
            END;
        """)
        // Same ten-key snapshot as the insert trigger. Changing one value column still resends the
        // other three.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_field_values_update
            AFTER UPDATE ON collection_field_values
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_field_values', json_object(
                    'id', NEW.id,
                    'created_at', NEW.created_at,
                    'collection_item_id', NEW.collection_item_id,
                    'field_id', NEW.field_id,
                    'value_text', NEW.value_text,
                    'value_number', NEW.value_number,
                    'value_date', NEW.value_date,
                    'value_bool', NEW.value_bool,
                    'collection_id', NEW.collection_id,
                    'option_id', NEW.option_id
                ));
            END;
        """)
        // Only the value row's id is queued, not its collection_item_id or field_id. The entry
        // records that this id was removed and nothing about which item it belonged to.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_field_values_delete
            AFTER DELETE ON collection_field_values
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'collection_field_values');
            END;
        """)
    }

    // ── item_media ───────────────────────────────────────────────────────────

    private suspend fun createItemMediaTriggers(database: BrileFenDatabase) {
        // The item_media snapshot has ten keys and no updated_at key, so an entry from this table
        // records only created_at as a timestamp.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS item_media_insert
            AFTER INSERT ON item_media
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'item_media', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'item_id', NEW.item_id,
                    'owner_type', NEW.owner_type,
                    'field_id', NEW.field_id,
                    'path', NEW.path,
                    'is_primary', NEW.is_primary,
                    'sort_index', NEW.sort_index,
                    'created_by', NEW.created_by,
                    'created_at', NEW.created_at
                ));
            END;
        """)
        // Each row an UPDATE changes queues its own PUT. An UPDATE that sets is_primary on one row
        // and clears it on another therefore queues two entries.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS item_media_update
            AFTER UPDATE ON item_media
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'item_media', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'item_id', NEW.item_id,
                    'owner_type', NEW.owner_type,
                    'field_id', NEW.field_id,
                    'path', NEW.path,
                    'is_primary', NEW.is_primary,
                    'sort_index', NEW.sort_index,
                    'created_by', NEW.created_by,
                    'created_at', NEW.created_at
                ));
            END;
        """)
        // Removing a media row queues only its id. The file named by path is not touched by any
        // SQL here.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS item_media_delete
            AFTER DELETE ON item_media
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'item_media');
            END;
        """)
    }

    // ── dropdown_items ───────────────────────────────────────────────────────

    private suspend fun createDropdownItemsTriggers(database: BrileFenDatabase) {
        // label and label_norm are both copied exactly as stored. The trigger computes neither of
        // them, so whatever wrote the row decides whether they agree.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS dropdown_items_insert
            AFTER INSERT ON dropdown_items
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'dropdown_items', json_object(
                    'id', NEW.id,
                    'field_id', NEW.field_id,
                    'label', NEW.label,
                    'label_norm', NEW.label_norm,
                    'color', NEW.color,
                    'sort_index', NEW.sort_index,
                    'created_at', NEW.created_at,
                    'collection_id', NEW.collection_id,
                    'is_default', NEW.is_default
                ));
            END;
        """)
        // Changing sort_index or is_default on several options in one statement queues one full
        // nine-key PUT per option changed.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS dropdown_items_update
            AFTER UPDATE ON dropdown_items
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'dropdown_items', json_object(
                    'id', NEW.id,
                    'field_id', NEW.field_id,
                    'label', NEW.label,
                    'label_norm', NEW.label_norm,
                    'color', NEW.color,
                    'sort_index', NEW.sort_index,
                    'created_at', NEW.created_at,
                    'collection_id', NEW.collection_id,
                    'is_default', NEW.is_default
                ));
            END;
        """)
        // Queues only the option's id. collection_field_values rows whose option_id points at it
        // are unchanged and queue nothing.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS dropdown_items_delete
            AFTER DELETE ON dropdown_items
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'dropdown_items');
            END;
        """)
    }

    // ── membership ───────────────────────────────────────────────────────────

    private suspend fun createMembershipTriggers(database: BrileFenDatabase) {
        // The membership snapshot has nine keys, including member_email and owner_email copied
        // verbatim from the row.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS membership_insert
            AFTER INSERT ON membership
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'membership', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'user_id', NEW.user_id,
                    'role', NEW.role,
                    'status', NEW.status,
                    'inviter_id', NEW.inviter_id,
                    'created_at', NEW.created_at,
                    'member_email', NEW.member_email,
                    'owner_email', NEW.owner_email
                ));
            END;
        """)
        // Changing role or status queues the full nine-key snapshot, with the unchanged email and
        // inviter columns sent again.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS membership_update
            AFTER UPDATE ON membership
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'membership', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'user_id', NEW.user_id,
                    'role', NEW.role,
                    'status', NEW.status,
                    'inviter_id', NEW.inviter_id,
                    'created_at', NEW.created_at,
                    'member_email', NEW.member_email,
                    'owner_email', NEW.owner_email
                ));
            END;
        """)
        // Queues a DELETE with type 'membership', which keeps these entries separate from those of
        // the members table.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS membership_delete
            AFTER DELETE ON membership
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'membership');
            END;
        """)
    }

    // ── members ──────────────────────────────────────────────────────────────

    private suspend fun createMembersTriggers(database: BrileFenDatabase) {
        // The members snapshot has six keys: id, owner_id, user_id, email, alias and created_at.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS members_insert
            AFTER INSERT ON members
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'members', json_object(
                    'id', NEW.id,
                    'owner_id', NEW.owner_id,
                    'user_id', NEW.user_id,
                    'email', NEW.email,
                    'alias', NEW.alias,
                    'created_at', NEW.created_at
                ));
            END;
        """)
        // Editing only alias still resends owner_id, user_id and email in the same PUT.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS members_update
            AFTER UPDATE ON members
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'members', json_object(
                    'id', NEW.id,
                    'owner_id', NEW.owner_id,
                    'user_id', NEW.user_id,
                    'email', NEW.email,
                    'alias', NEW.alias,
                    'created_at', NEW.created_at
                ));
            END;
        """)
        // Queues only the removed member's id under type 'members'.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS members_delete
            AFTER DELETE ON members
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'members');
            END;
        """)
    }

    // ── user_settings ────────────────────────────────────────────────────────

    private suspend fun createUserSettingsTriggers(database: BrileFenDatabase) {
        // The user_settings snapshot has five keys. The row id and the user_id/key pair both
        // travel in data, so each queued PUT names the setting both ways.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS user_settings_insert
            AFTER INSERT ON user_settings
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'user_settings', json_object(
                    'id', NEW.id,
                    'user_id', NEW.user_id,
                    'key', NEW.key,
                    'value', NEW.value,
                    'updated_at', NEW.updated_at
                ));
            END;
        """)
        // An INSERT ... ON CONFLICT DO UPDATE that takes the conflict path fires this UPDATE
        // trigger rather than the insert trigger. Either way, it queues one PUT with the current
        // value.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS user_settings_update
            AFTER UPDATE ON user_settings
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'user_settings', json_object(
                    'id', NEW.id,
                    'user_id', NEW.user_id,
                    'key', NEW.key,
                    'value', NEW.value,
                    'updated_at', NEW.updated_at
                ));
            END;
        """)
        // Queues only the setting row's id. Neither user_id nor key is included, since data is not
        // supplied on delete.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS user_settings_delete
            AFTER DELETE ON user_settings
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'user_settings');
            END;
        """)
    }

    // ── folders ───────────────────────────────────────────────────────────────

    private suspend fun dropFoldersTriggers(database: BrileFenDatabase) {
        // This drop helper sits in the folders section, but dropAllTriggers calls it last, after
        // the collection_preferences drops.
        database.execute("DROP TRIGGER IF EXISTS folders_insert")
        database.execute("DROP TRIGGER IF EXISTS folders_update")
        database.execute("DROP TRIGGER IF EXISTS folders_delete")
    }

    /**
     * Creates the folders triggers under the same three names that dropFoldersTriggers removes. If
     * a name differs, the IF NOT EXISTS create would leave a stale trigger alongside the new one.
     */
    private suspend fun createFoldersTriggers(database: BrileFenDatabase) {
        // The folders snapshot has nine keys. A top-level folder with parent_id NULL queues
        // "parent_id":null.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS folders_insert
            AFTER INSERT ON folders
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'folders', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'parent_id', NEW.parent_id,
                    'name', NEW.name,
                    'name_norm', NEW.name_norm,
                    'color', NEW.color,
                    'image_path', NEW.image_path,
                    'created_at', NEW.created_at,
                    'updated_at', NEW.updated_at
                ));
            END;
        """)
        // Moving a folder by changing parent_id queues a PUT for that folder only. Its child
        // folders and the collection_items whose folder_id points at it are not updated, so they
        // queue nothing.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS folders_update
            AFTER UPDATE ON folders
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'folders', json_object(
                    'id', NEW.id,
                    'collection_id', NEW.collection_id,
                    'parent_id', NEW.parent_id,
                    'name', NEW.name,
                    'name_norm', NEW.name_norm,
                    'color', NEW.color,
                    'image_path', NEW.image_path,
                    'created_at', NEW.created_at,
                    'updated_at', NEW.updated_at
                ));
            END;
        """)
        // Queues only the removed folder's id. Items and subfolders still pointing at it queue
        // entries only if they are themselves updated or deleted.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS folders_delete
            AFTER DELETE ON folders
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'folders');
            END;
        """)
    }

    // ── collection_preferences ────────────────────────────────────────────────

    private suspend fun createCollectionPreferencesTriggers(database: BrileFenDatabase) {
        // The collection_preferences snapshot has five keys and no timestamps. sort_config and
        // view_config go through json_object like config above, so JSON text in them is queued as
        // a quoted string.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_preferences_insert
            AFTER INSERT ON collection_preferences
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_preferences', json_object(
                    'id', NEW.id,
                    'user_id', NEW.user_id,
                    'collection_id', NEW.collection_id,
                    'sort_config', NEW.sort_config,
                    'view_config', NEW.view_config
                ));
            END;
        """)
        // Changing either config column resends both of them, along with user_id and
        // collection_id, in one PUT.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_preferences_update
            AFTER UPDATE ON collection_preferences
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type, data) VALUES ('PUT', NEW.id, 'collection_preferences', json_object(
                    'id', NEW.id,
                    'user_id', NEW.user_id,
                    'collection_id', NEW.collection_id,
                    'sort_config', NEW.sort_config,
                    'view_config', NEW.view_config
                ));
            END;
        """)
        // Queues the preference row's id under type 'collection_preferences', with data left to
        // its column default like the other delete triggers.
        database.execute("""
            CREATE TRIGGER IF NOT EXISTS collection_preferences_delete
            AFTER DELETE ON collection_preferences
            FOR EACH ROW
            BEGIN
                INSERT INTO brilefen_crud (op, id, type) VALUES ('DELETE', OLD.id, 'collection_preferences');
            END;
        """)
    }
}

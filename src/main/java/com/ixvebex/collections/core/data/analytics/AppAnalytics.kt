/*
 * Holds the event-name strings and sends app events to TelemetryDeck and errors to Sentry. The
 * object keeps no state of its own. A caller passes one of these names to signal. It passes an
 * error id to logAppStateError when there is no exception, or to logException together with the
 * Throwable, and each call is forwarded straight to the matching SDK.
 */
package com.ixvebex.collections.core.data.analytics

import com.telemetrydeck.sdk.TelemetryDeck
import io.sentry.Sentry

/**
 * A singleton with only const vals, so every reference to a name is a compile-time constant
 * inlined at the call site.
 */
object AppAnalytics {
    /**
     * Each value is the exact string recorded for that event, so changing a value makes later
     * records carry a different name from earlier ones.
     */
    const val RESTRICTION_SHEET_SHOWN = "restriction_sheet_shown"
    const val AUTO_BACKUP_SCREEN_ENTER = "auto_backup_screen_enter"
    const val AUTO_BACKUP_UPGRADE_CLICK = "auto_backup_upgrade_click"
    const val EXCEL_IMPORT_LIMIT = "excel_import_limit"
    const val PAYWALL_SCREEN_ENTER = "paywall_screen_enter"
    const val PURCHASE_BUTTON_CLICK = "purchase_button_click"
    const val RESTORE_PURCHASES_BUTTON_CLICK = "restore_purchases_button_click"
    const val ABOUT_SCREEN_ENTER = "about_screen_enter"
    const val MANAGE_FIELDS_SCREEN_ENTER = "manage_fields_screen_enter"
    const val SETTINGS_SCREEN_ENTER = "settings_screen_enter"
    const val VISIBLE_FIELDS_SCREEN_ENTER = "visible_fields_screen_enter"
    const val FIELD_TYPE_TEXT = "field_type_text"
    const val FIELD_TYPE_NUMBER = "field_type_number"
    const val FIELD_TYPE_CURRENCY = "field_type_currency"
    const val FIELD_TYPE_DATE = "field_type_date"
    const val FIELD_TYPE_BOOLEAN = "field_type_boolean"
    const val FIELD_TYPE_DROPDOWN = "field_type_dropdown"
    const val FIELD_TYPE_BARCODE = "field_type_barcode"
    const val FIELD_TYPE_QUANTITY = "field_type_quantity"
    const val FIELD_TYPE_RATING = "field_type_rating"
    const val FIELD_TYPE_HYPERLINK = "field_type_hyperlink"
    const val WIZARD_GOAL_HOME_INVENTORY = "wizard_goal_home_inventory"
    const val WIZARD_GOAL_WORK_INVENTORY = "wizard_goal_work_inventory"
    const val WIZARD_GOAL_PERSONAL_COLLECTIONS = "wizard_goal_personal_collections"
    const val WIZARD_SKIPPED = "wizard_skipped"
    const val BARCODE_LOOKUP_SUCCESS = "barcode_lookup_success"
    const val BARCODE_LOOKUP_NOT_FOUND = "barcode_lookup_not_found"
    const val UPCITEMDB_LOOKUP_SUCCESS = "upcitemdb_lookup_success"
    const val UPCITEMDB_LOOKUP_NOT_FOUND = "upcitemdb_lookup_not_found"
    const val FIELD_VALUE_COPIED_TO_CLIPBOARD = "field_value_copied_to_clipboard"
    const val CREATE_NEW_COLLECTION = "create_new_collection"
    const val ADD_NEW_FOLDER = "add_new_folder"
    const val ADD_NEW_DROPDOWN_ITEM = "add_new_dropdown_item"
    const val COLOR_PICKER_OPEN = "color_picker_open"
    const val IN_APP_UPDATE_STARTED = "in_app_update_started"
    const val BETA_THANK_YOU_SHEET_SHOWN = "beta_thank_you_sheet_shown"
    const val VIEW_TYPE_TABLE = "view_type_table"
    const val VIEW_TYPE_LIST = "view_type_list"
    const val VIEW_TYPE_GALLERY = "view_type_gallery"
    const val VIEW_TYPE_GRID = "view_type_grid"
    /**
     * These are plain strings like the rest, usable as an errorId for logException or
     * logAppStateError as well as with signal.
     */
    const val ERROR_CROP_IMAGE_LOAD_FAILED = "crop_image_load_failed"
    const val ERROR_CROP_SAVE_FAILED = "crop_save_failed"
    const val MEMBERS_SCREEN_ENTER = "members_screen_enter"
    const val SEARCH_CLICK = "search_click"
    const val FILTER_CLICK = "filter_click"
    const val DISPLAY_OPTIONS_CLICK = "display_options_click"
    const val REDDIT_CLICK = "reddit_click"
    const val FIRST_ITEM_IMPORT_EXCEL = "first_item_import_excel"
    const val FIRST_ITEM_SCAN_BARCODE = "first_item_scan_barcode"
    const val QUICK_SCAN_BARCODE = "quick_scan_barcode"
    const val QUANTITY_UPDATE_FROM_SCAN = "quantity_update_from_scan"
    const val FIRST_ITEM_ADD_MANUALLY = "first_item_add_manually"
    const val EXPORT_TO_EXCEL = "export_to_excel"
    const val IMPORT_FROM_EXCEL = "import_from_excel"
    const val IMPORT_FROM_EXCEL_SUCCESS = "import_from_excel_success"
    const val RESTORE_BACKUP = "restore_backup"
    const val RESTORE_BACKUP_SUCCESS = "restore_backup_success"
    const val RESTORE_AUTO_BACKUP = "restore_auto_backup"
    const val CREATE_BACKUP = "create_backup"
    const val YEARLY_SUBSCRIPTION_BUTTON_CLICK = "yearly_subscription_button_click"
    const val TEAM3_SUBSCRIPTION_BUTTON_CLICK = "team3_subscription_button_click"
    /**
     * Forwards the name unchanged; no check is made here, so whatever string the caller passes is
     * what gets recorded.
     */
    fun signal(event: String) {
             TelemetryDeck.signal(event)
    }

    /**
     * Sends only the id as a Sentry message event, with no exception or stack trace attached.
     */
    fun logAppStateError(errorId: String) {
        Sentry.captureMessage(errorId)
    }

    /**
     * Prints the stack trace to standard error for local output, then captures the exception
     * itself so its type, message and stack are kept, with the errorId attached as the "error_id"
     * tag on that event's scope only.
     */
    fun logException(errorId: String, e: Throwable) {
        e.printStackTrace()
        Sentry.captureException(e) { scope ->
            scope.setTag("error_id", errorId)
        }
    }
}

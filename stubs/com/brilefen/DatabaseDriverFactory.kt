// Stand-in for the sync library's driver factory: opens the app's database file with Android's
// own SQLite. The library itself can't be had here.
package com.brilefen

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class DatabaseDriverFactory(private val context: Context) {
    // Opened without a version, so PRAGMA user_version stays the app's to set.
    internal fun open(dbFilename: String): SQLiteDatabase =
        context.openOrCreateDatabase(dbFilename, Context.MODE_PRIVATE, null)
}

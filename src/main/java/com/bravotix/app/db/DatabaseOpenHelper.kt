/*
 * Creates and opens the SQLite database "bravotix.db" at schema version 1 through Anko's
 * ManagedSQLiteOpenHelper, keeping one process-wide instance. The companion's constants name the
 * disable_app table and its columns for other code to use. onCreate builds that table when the
 * database file is first created.
 */
package com.bravotix.app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable

class DatabaseOpenHelper(ctx: Context) :
    ManagedSQLiteOpenHelper(ctx, "bravotix.db", null, 1) {
    companion object {
        private var instance: DatabaseOpenHelper? = null

        /**
         * The first call creates the helper, and later calls return the same object and ignore
         * their ctx. Passing applicationContext keeps an Activity given here from being held by
         * the static field.
         */
        fun getInstance(ctx: Context): DatabaseOpenHelper {
            if (instance == null) {
                instance = DatabaseOpenHelper(ctx.applicationContext)
            }
            return instance!!
        }

        val TABLE_DISABLE_APP = "disable_app"
        val DISABLE_APP_COLUMN_ID = "id"
        val DISABLE_APP_COLUMN_NAME = "name"
        val DISABLE_APP_COLUMN_PACKAGE_NAME = "packageName"
        val DISABLE_APP_COLUMN_I_TIME = "insertTime"
        val DISABLE_APP_COLUMN_U_TIME = "updateTime"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // The true argument adds IF NOT EXISTS, so an existing table is left alone. id is INTEGER
        // PRIMARY KEY, so SQLite assigns it when an insert omits it. The timestamps are stored as
        // TEXT.
        db?.createTable(
            TABLE_DISABLE_APP, true,
            DISABLE_APP_COLUMN_ID to (INTEGER + PRIMARY_KEY + UNIQUE),
            DISABLE_APP_COLUMN_NAME to TEXT,
            DISABLE_APP_COLUMN_PACKAGE_NAME to TEXT,
            DISABLE_APP_COLUMN_I_TIME to TEXT,
            DISABLE_APP_COLUMN_U_TIME to TEXT
        )
    }

    /**
     * While the version passed above stays 1, this is not called. Raising the version number
     * reaches this method, which changes nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}

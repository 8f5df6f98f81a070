/*
 * Inserts, lists, timestamps and deletes disabled-app rows through one helper obtained from the
 * application context, each inside its use block; listed rows come back as App objects, most
 * recently updated first.
 */
package com.bravotix.app.extensions

import android.content.Context

import com.bravotix.app.db.DatabaseOpenHelper
import com.bravotix.app.entity.App

import java.util.HashMap

import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

val Context.QKDB: DatabaseOpenHelper
    get() = DatabaseOpenHelper.getInstance(applicationContext)

fun Context.insertDisableApp(disableApp: App) {
    this.QKDB.use {
        // Every map entry becomes a column. An App built with the four-argument constructor has no
        // time entries, so none are written.
        insert(DatabaseOpenHelper.TABLE_DISABLE_APP, *disableApp.map.toVarargArray())
    }
}

fun Context.updateDisableApp(disableApp: App) {
    this.QKDB.use {
        // Only the update-time column changes, set to the current epoch milliseconds as text, on
        // the row with a matching id.
        update(DatabaseOpenHelper.TABLE_DISABLE_APP,
                DatabaseOpenHelper.DISABLE_APP_COLUMN_U_TIME to System.currentTimeMillis().toString())
                .whereSimple("${DatabaseOpenHelper.DISABLE_APP_COLUMN_ID}=?", disableApp.id.toString())
                .exec()
    }
}

fun Context.selectAllDisableApps(): List<App>? {
    var list: List<App>? = null
    this.QKDB.use {
        // Each row map is copied into a HashMap because App needs a mutable map.
        list = select(DatabaseOpenHelper.TABLE_DISABLE_APP)
                .orderBy(DatabaseOpenHelper.DISABLE_APP_COLUMN_U_TIME, SqlOrderDirection.DESC)
                .parseList { App(HashMap(it)) }
                .toMutableList()
    }
    return list
}

fun Context.deleteApp(disableApp: App) {
    this.QKDB.use {
        // Rows are matched by package name, not id, so every row with that package is removed.
        this.delete(DatabaseOpenHelper.TABLE_DISABLE_APP,
                "${DatabaseOpenHelper.DISABLE_APP_COLUMN_PACKAGE_NAME} = ?",
                arrayOf(disableApp.packageName))
    }
}

/*
 * Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db), which no registry here serves:
 * only the members this app calls. Values always reach SQLite as ContentValues or bound arguments.
 */
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var openCount = 0

    /** Runs [f] on the open database, which is closed again once no call is using it. */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = writableDatabase
        openCount++
        try {
            return db.f()
        } finally {
            if (--openCount == 0) db.close()
        }
    }
}

class SqlTypeModifier(val modifier: String)

class SqlType(val definition: String) {
    operator fun plus(m: SqlTypeModifier) = SqlType("$definition ${m.modifier}")
}

val INTEGER = SqlType("INTEGER")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val UNIQUE = SqlTypeModifier("UNIQUE")

enum class SqlOrderDirection { ASC, DESC }

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNotExistsText`$tableName`(" +
            columns.joinToString(", ") { "`${it.first}` ${it.second.definition}" } + ")")
}

/**
 * Booleans, Doubles, Floats and any other type are stored as their text here, whereas Anko stores
 * Booleans and floating-point numbers natively and throws on an unsupported type.
 */
private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().also { values ->
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Long -> values.put(key, value)
            is Int -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            else -> values.put(key, value.toString())
        }
    }
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.select(tableName: String) = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, values.toContentValues())

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var orderBy: String? = null

    // A second call replaces the earlier ordering rather than adding to it as in Anko, and the
    // name is always back-quoted, so only a plain column name works.
    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy = "`$value` ${direction.name}"
        return this
    }

    /** Hands each row to [parser] as a map of column name to value. */
    fun <T : Any> parseList(parser: (Map<String, Any?>) -> T): List<T> =
        db.query(tableName, null, null, null, null, null, orderBy).use { cursor ->
            val list = ArrayList<T>()
            while (cursor.moveToNext()) {
                list.add(parser((0 until cursor.columnCount).associate { cursor.getColumnName(it) to cursor.valueAt(it) }))
            }
            list
        }

    private fun Cursor.valueAt(index: Int): Any? = when (getType(index)) {
        Cursor.FIELD_TYPE_NULL -> null
        Cursor.FIELD_TYPE_INTEGER -> getLong(index)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
        Cursor.FIELD_TYPE_BLOB -> getBlob(index)
        else -> getString(index)
    }
}

class UpdateQueryBuilder(
    private val db: SQLiteDatabase, private val tableName: String, private val values: ContentValues
) {
    private var whereClause: String? = null
    private var whereArgs: Array<out String>? = null

    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder {
        whereClause = select
        whereArgs = args
        return this
    }

    fun exec(): Int = db.update(tableName, values, whereClause, whereArgs)
}

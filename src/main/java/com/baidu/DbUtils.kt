/*
 * Kotlin helpers over the query builders: they turn maps into pair arrays, map cursor rows through
 * a lambda, filter by hash and delete every row of a table.
 */
package com.baidu

import android.database.sqlite.SQLiteDatabase

fun <T, V : Any> Map<T, V?>.toPairs(): Array<Pair<T, V>> {
    return map {
        // A null value throws NullPointerException here.
        it.key to it.value!!
    }.toTypedArray()
}


fun <T> SelectQueryBuilder.queryFirst(parser: (Map<String, Any>) -> T): T? {
    val rowMapper = object : RowMapper<T> {
        override fun mapRow(columns: Map<String, Any>): T = parser(columns)
    }
    return openCursor().useWrapper {
        CursorReader.first(this, rowMapper)
    }
}

fun <T> SelectQueryBuilder.queryList(parser: (Map<String, Any>) -> T): List<T> {
    val rowMapper = object : RowMapper<T> {
        override fun mapRow(columns: Map<String, Any>): T = parser(columns)
    }
    return openCursor().useWrapper {
        CursorReader.list(this, rowMapper)
    }
}

fun SQLiteDatabase.deleteFromTable(tableName: String) {
    execSQL("delete from $tableName")
}

fun SelectQueryBuilder.whereHash(hash: Int) : SelectQueryBuilder{
    // The hash is bound as a string argument, for example -42 becomes "-42".
    return where("hash = ?", hash.toString())
}

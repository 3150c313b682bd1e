package sqlite

import android.database.sqlite.SQLiteProgram

/** Binds arguments into an Android SQLite [program]; indexes start at 1. */
class SqliteProgram(val program: SQLiteProgram) {
    fun bindNull(index: Int) = program.bindNull(index)

    fun bindBlob(index: Int, value: ByteArray) = program.bindBlob(index, value)

    fun bindDouble(index: Int, value: Double) = program.bindDouble(index, value)

    fun bindLong(value: Long, index: Int) = program.bindLong(index, value)

    fun bindString(value: String, index: Int) = program.bindString(index, value)
}

package app.stream

import android.database.sqlite.SQLiteDatabase
import app.storage.Database
import java.io.File

/**
 * The shared pool App makes once (with 9) and hands to the catalog, EPG and VOD stores, and the
 * opener of their SQLite files.
 */
open class Pool(@JvmField val size: Int) {

    companion object {
        @JvmStatic
        fun traitsOf(item: app.catalog.ChannelItem, codec: String?): List<String> = streamKeys(item, codec)

        /** The keys under which what was learned about a stream is kept (its ranking tags). */
        @JvmStatic
        fun streamKeys(item: app.catalog.ChannelItem, codec: String?): List<String> =
            app.views.ViewUtils.variantTags(item, codec).map { it.first }

        /**
         * Opens (creating it and its directory if needed) the SQLite file at path. A file opened
         * with writable = true is one being filled by a single writer (a build, import or staged
         * file): it syncs less, as it is thrown away if the fill fails. Other files use the
         * write-ahead log so readers are not blocked by a writer, on the one connection, so that a
         * read such as `SELECT last_insert_rowid()` sees the insert just made (enableWriteAheadLogging
         * would send reads to other connections).
         */
        @JvmStatic
        fun open(path: String, writable: Boolean): Database {
            File(path).parentFile?.mkdirs()
            val db = SQLiteDatabase.openDatabase(
                path, null, SQLiteDatabase.OPEN_READWRITE or SQLiteDatabase.CREATE_IF_NECESSARY
            )
            if (writable) {
                db.execSQL("PRAGMA synchronous = OFF")
            } else {
                db.rawQuery("PRAGMA journal_mode = WAL", null).use { it.moveToFirst() }
            }
            return Database(db)
        }
    }
}

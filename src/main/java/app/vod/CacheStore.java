/*
 * Creates the catalog cache tables (meta, cat, item, item_cat) if they are absent, and compiles
 * three insert statements that writers rebind and execute once per row. The public counters are
 * shared mutable state. ItemWriter advances sortIndex and itemCount as it writes items, and
 * category() advances categoryCount for each category it stores. Construct the store before any
 * write, and call close() afterwards to release the statements.
 */
package app.vod;

import app.storage.Database;
import app.storage.Statement;

public final class CacheStore implements AutoCloseable {
    /**
     * Supplied by the caller. close() does not close it, so its lifetime stays with whoever opened
     * it.
     */
    public final Database db;
    /**
     * Next sort position for an item. ItemWriter takes the current value and adds one per written
     * entry, so a store reused for a second reply keeps counting upward from where the first reply
     * ended.
     */
    public int sortIndex;
    /**
     * Incremented once per entry written through ItemWriter, including entries whose id replaced
     * an existing row.
     */
    public int itemCount;
    public int pending;
    /** Categories and category links written since the tables were last cleared. */
    public int categoryCount;
    public int itemCategoryCount;
    public final Statement catStatement;
    public final Statement itemStatement;
    public final Statement itemCatStatement;

    public CacheStore(Database database, VodKind vodKind) {
        this.db = database;
        // Every CREATE uses IF NOT EXISTS, so opening an existing cache keeps its rows, and an
        // older table keeps its old columns.
        database.execute("CREATE TABLE IF NOT EXISTS meta(k TEXT PRIMARY KEY, v TEXT)");
        database.execute("CREATE TABLE IF NOT EXISTS cat(id TEXT PRIMARY KEY, name TEXT NOT NULL, sort INTEGER NOT NULL)");
        // One row per category and item pair. The composite key plus INSERT OR IGNORE below makes
        // a repeated link a no-op, and WITHOUT ROWID stores the rows by that key.
        database.execute("CREATE TABLE IF NOT EXISTS item_cat(cat TEXT NOT NULL, id INTEGER NOT NULL, sort INTEGER NOT NULL, PRIMARY KEY(cat, id)) WITHOUT ROWID");
        if (vodKind == VodKind.MOVIE) {
            database.execute("CREATE TABLE IF NOT EXISTS item(id INTEGER PRIMARY KEY, name TEXT NOT NULL, search TEXT NOT NULL, image TEXT, rating REAL NOT NULL, year INTEGER, added INTEGER NOT NULL, ext TEXT NOT NULL, plot TEXT, genre TEXT, backdrop TEXT, sort INTEGER NOT NULL)");
        } else {
            database.execute("CREATE TABLE IF NOT EXISTS item(id INTEGER PRIMARY KEY, name TEXT NOT NULL, search TEXT NOT NULL, image TEXT, rating REAL NOT NULL, year INTEGER, added INTEGER NOT NULL, ext TEXT NOT NULL, plot TEXT, genre TEXT, backdrop TEXT, sort INTEGER NOT NULL)");
        }
        // Bind order must match each column list: cat takes (id, name, sort), item takes twelve
        // values ending in sort, and item_cat takes (cat, id, sort).
        this.catStatement = database.compileStatement2("INSERT OR IGNORE INTO cat(id, name, sort) VALUES (?,?,?)");
        // OR REPLACE means a repeated item id overwrites the whole earlier row, including its sort
        // value.
        this.itemStatement = database.compileStatement2("INSERT OR REPLACE INTO item(id, name, search, image, rating, year, added, ext, plot, genre, backdrop, sort) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        this.itemCatStatement = database.compileStatement2("INSERT OR IGNORE INTO item_cat(cat, id, sort) VALUES (?,?,?)");
    }

    /**
     * Reads a get_vod_categories / get_series_categories reply (an array of objects with
     * category_id and category_name) and writes each category with its position as sort. Returns
     * how many were written; a reply that is not an array writes none.
     */
    public final int category(okio.BufferedSource source) throws java.io.IOException {
        com.squareup.moshi.JsonReader reader = com.squareup.moshi.JsonReader.of(source);
        // Lenient mode lets the reader accept replies that are not strictly valid JSON.
        reader.setLenient(true);
        if (reader.peek() != com.squareup.moshi.JsonReader.Token.BEGIN_ARRAY) {
            reader.skipValue();
            return 0;
        }
        int written = 0;
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() != com.squareup.moshi.JsonReader.Token.BEGIN_OBJECT) {
                reader.skipValue();
                continue;
            }
            String id = null;
            String name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("category_id".equals(key)) {
                    id = app.json.ListAccess.readString(reader);
                } else if ("category_name".equals(key)) {
                    name = app.json.ListAccess.readString(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Objects lacking either field are dropped without using a sort position. On a fresh
            // store, three valid categories therefore get sort 0, 1 and 2, and a later call
            // continues from 3.
            if (id != null && name != null) {
                catStatement.bindAll(id, name, categoryCount++);
                catStatement.execute();
                written++;
            }
        }
        reader.endArray();
        return written;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        // Only the three statements are released here; db stays open.
        this.catStatement.close();
        this.itemStatement.close();
        this.itemCatStatement.close();
    }
}

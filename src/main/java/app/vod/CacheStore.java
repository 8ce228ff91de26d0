package app.vod;

import app.storage.Database;
import app.storage.Statement;

/**
 * Owns the three compiled statements of one catalog cache. sortIndex and itemCount start at 0 and
 * are advanced by ItemWriter.
 */
public final class CacheStore implements AutoCloseable {
    public final Database db;
    public int sortIndex;
    public int itemCount;
    public int pending;
    public final Statement catStatement;
    public final Statement itemStatement;
    public final Statement itemCatStatement;

    public CacheStore(Database database, VodKind vodKind) {
        this.db = database;
        database.execute("CREATE TABLE IF NOT EXISTS meta(k TEXT PRIMARY KEY, v TEXT)");
        database.execute("CREATE TABLE IF NOT EXISTS cat(id TEXT PRIMARY KEY, name TEXT NOT NULL, sort INTEGER NOT NULL)");
        // One row per category and item pair. With INSERT OR IGNORE, a repeated pair keeps its
        // first sort.
        database.execute("CREATE TABLE IF NOT EXISTS item_cat(cat TEXT NOT NULL, id INTEGER NOT NULL, sort INTEGER NOT NULL, PRIMARY KEY(cat, id)) WITHOUT ROWID");
        // Both kinds create the same item layout. Series fill the added and ext columns with their
        // own values.
        if (vodKind == VodKind.MOVIE) {
            database.execute("CREATE TABLE IF NOT EXISTS item(id INTEGER PRIMARY KEY, name TEXT NOT NULL, search TEXT NOT NULL, image TEXT, rating REAL NOT NULL, year INTEGER, added INTEGER NOT NULL, ext TEXT NOT NULL, plot TEXT, genre TEXT, backdrop TEXT, sort INTEGER NOT NULL)");
        } else {
            database.execute("CREATE TABLE IF NOT EXISTS item(id INTEGER PRIMARY KEY, name TEXT NOT NULL, search TEXT NOT NULL, image TEXT, rating REAL NOT NULL, year INTEGER, added INTEGER NOT NULL, ext TEXT NOT NULL, plot TEXT, genre TEXT, backdrop TEXT, sort INTEGER NOT NULL)");
        }
        this.catStatement = database.compileStatement2("INSERT OR IGNORE INTO cat(id, name, sort) VALUES (?,?,?)");
        // OR REPLACE lets a repeated id overwrite the earlier row, including its sort.
        this.itemStatement = database.compileStatement2("INSERT OR REPLACE INTO item(id, name, search, image, rating, year, added, ext, plot, genre, backdrop, sort) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        this.itemCatStatement = database.compileStatement2("INSERT OR IGNORE INTO item_cat(cat, id, sort) VALUES (?,?,?)");
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        this.catStatement.close();
        this.itemStatement.close();
        this.itemCatStatement.close();
    }
}

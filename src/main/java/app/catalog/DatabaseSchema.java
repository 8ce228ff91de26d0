/*
 * Holds the SQL that shapes a catalog database. tables holds the CREATE TABLE statements that
 * CatalogWriter runs before writing. indexes holds the CREATE INDEX statements that
 * CatalogMergeTask runs once the tables are filled. Every statement uses IF NOT EXISTS, so running
 * a list twice changes nothing.
 */
package app.catalog;

import java.util.List;

public abstract class DatabaseSchema {
    /**
     * Streams reach categories through stream_category and a channel through stream.channel_id.
     * Categories point to an mcat through mcat_id, and mcat_channel joins mcats to channels. The
     * two join tables keyed by pairs are WITHOUT ROWID. channel.num stays 0 until CatalogMergeTask
     * numbers the channels.
     */
    public static final List tables = kotlin.collections.ArraysKt.asList(new String[]{"CREATE TABLE IF NOT EXISTS meta(k TEXT PRIMARY KEY, v TEXT)", "CREATE TABLE IF NOT EXISTS category(id TEXT PRIMARY KEY, name TEXT NOT NULL, sort INTEGER NOT NULL, mcat_id INTEGER)", "CREATE TABLE IF NOT EXISTS stream(\n            stream_id INTEGER PRIMARY KEY,\n            num INTEGER,\n            name TEXT NOT NULL,\n            display TEXT NOT NULL,\n            search TEXT NOT NULL,\n            icon TEXT,\n            epg_id TEXT,\n            archive_days INTEGER NOT NULL,\n            quality INTEGER NOT NULL,\n            backup INTEGER NOT NULL,\n            group_key TEXT NOT NULL,\n            sort INTEGER NOT NULL,\n            channel_id INTEGER)", "CREATE TABLE IF NOT EXISTS stream_category(category_id TEXT NOT NULL, stream_id INTEGER NOT NULL, sort INTEGER NOT NULL, PRIMARY KEY(category_id, stream_id)) WITHOUT ROWID", "CREATE TABLE IF NOT EXISTS stream_url(stream_id INTEGER PRIMARY KEY, url TEXT NOT NULL)", "CREATE TABLE IF NOT EXISTS channel(\n            id INTEGER PRIMARY KEY,\n            fav_key TEXT NOT NULL,\n            name TEXT NOT NULL,\n            search TEXT NOT NULL,\n            icon TEXT,\n            epg_id TEXT,\n            archive_days INTEGER NOT NULL,\n            quality INTEGER NOT NULL,\n            variants INTEGER NOT NULL,\n            sort INTEGER NOT NULL,\n            num INTEGER NOT NULL DEFAULT 0)", "CREATE TABLE IF NOT EXISTS mcat(id INTEGER PRIMARY KEY, hkey TEXT NOT NULL, name TEXT NOT NULL, sort INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS mcat_channel(mcat_id INTEGER NOT NULL, channel_id INTEGER NOT NULL, sort INTEGER NOT NULL, PRIMARY KEY(mcat_id, channel_id)) WITHOUT ROWID"});
    /**
     * mcat_channel_ch is also created earlier, by the merge task and by CatalogStore.openCatalog;
     * IF NOT EXISTS makes the repeat harmless.
     */
    public static final List indexes = kotlin.collections.ArraysKt.asList(new String[]{"CREATE INDEX IF NOT EXISTS stream_group ON stream(group_key)", "CREATE INDEX IF NOT EXISTS stream_channel ON stream(channel_id)", "CREATE INDEX IF NOT EXISTS channel_sort ON channel(sort)", "CREATE INDEX IF NOT EXISTS channel_fav ON channel(fav_key)", "CREATE INDEX IF NOT EXISTS mcat_channel_sort ON mcat_channel(mcat_id, sort)", "CREATE INDEX IF NOT EXISTS mcat_channel_ch ON mcat_channel(channel_id, mcat_id)"});
}

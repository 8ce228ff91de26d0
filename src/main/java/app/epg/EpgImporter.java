/*
 * Imports one XMLTV stream into the meta, ech, alias and prog tables, matching source channels to
 * the playlist's channels. It reads the channel rows into ChannelRecord objects and, in
 * incremental mode, drops those already aliased. It then runs the parser inside one transaction
 * with three callbacks. One records each source channel and its name keys, one filters programmes
 * by time and match, and one inserts programme rows. These callbacks share the id maps, the
 * counters and the name cache by reference. After parsing, it writes alias rows, commits, removes
 * duplicate programmes, builds indexes and stamps the schema version.
 */
package app.epg;

import app.catalog.ChannelDao;
import app.catalog.TitleParser;

import app.network.Mapper;

import app.storage.Database;
import app.storage.MappingFunction;
import app.storage.Statement;

import app.xmltv.XmltvParseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Triple;
import kotlin.jvm.internal.Ref;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Streams one XMLTV source into the EPG schema in a single transaction. */
public final class EpgImporter {
    public final Database database;
    public final ChannelDao catalog;
    /**
     * startMs and endMs are the inclusive window that ChannelFilter checks against each
     * programme's start and stop.
     */
    public final long startMs;
    public final long endMs;
    public final boolean incremental;
    /**
     * Maps a channel's fav_key to the source id chosen for it. That choice is stored lower-cased
     * as favouriteKey.
     */
    public final Map choices;

    public EpgImporter(Database database, ChannelDao catalog, long startMs, long endMs, boolean incremental, Map choices) {
        this.database = database;
        this.catalog = catalog;
        this.startMs = startMs;
        this.endMs = endMs;
        this.incremental = incremental;
        this.choices = choices;
    }

    /**
     * Returns the ech id for [key], inserting a row for it the first time
     * the key is seen.
     */
    public static final int resolveChannelId(HashMap ids, Ref.IntRef counter, Statement channelStmt, String key, String xid, String name) {
        // ids maps a lower-cased source id to its ech id. On a miss, the current counter value
        // becomes the new id and the counter advances. For example, with a counter of 5, an unseen
        // key inserts row 5 and leaves the counter at 6, and later calls for that key return 5
        // without touching the database. xid keeps the source's original case, and name may be
        // null.
        Object id = ids.get(key);
        if (id == null) {
            int nextId = counter.element;
            counter.element = nextId + 1;
            channelStmt.bindAll(nextId, xid, name);
            channelStmt.execute();
            id = nextId;
            ids.put(key, id);
        }
        return ((Number) id).intValue();
    }

    public final ImportResult importXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        Database database = this.database;
        // The tables are created before BEGIN so that a rollback still leaves them in place.
        database.execute("CREATE TABLE IF NOT EXISTS meta(k TEXT PRIMARY KEY, v TEXT)", new Object[0]);
        database.execute("CREATE TABLE IF NOT EXISTS ech(id INTEGER PRIMARY KEY, xid TEXT NOT NULL, name TEXT)");
        database.execute("CREATE TABLE IF NOT EXISTS alias(key TEXT PRIMARY KEY, ch INTEGER NOT NULL)");
        database.execute("CREATE TABLE IF NOT EXISTS prog(ch INTEGER NOT NULL, start INTEGER NOT NULL, stop INTEGER NOT NULL, title TEXT NOT NULL, sub TEXT, descr TEXT, cat TEXT, ep TEXT)");

        boolean incremental = this.incremental;
        // Only incremental runs need the existing alias keys. A full run treats every channel as
        // unmatched.
        Set existingAliased = incremental ? kotlin.collections.CollectionsKt.toSet(database.queryList("SELECT key FROM alias", new Object[0], new MappingFunction(5))) : kotlin.collections.SetsKt.emptySet();

        ArrayList rows = catalog.database.queryList("SELECT epg_id, name, fav_key FROM channel", new Object[0], new Mapper(7));
        ArrayList records = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(rows, 10));
        for (Object o : rows) {
            Triple row = (Triple) o;
            String epgId = (String) row.getFirst();
            String name = (String) row.getSecond();
            String favKey = (String) row.getThird();
            String lowerEpgId;
            if (epgId != null) {
                lowerEpgId = epgId.toLowerCase(Locale.ROOT);
                // A blank epg_id counts as absent, so the channel falls back to a name-derived
                // key.
                if (lowerEpgId.length() <= 0) {
                    lowerEpgId = null;
                }
            } else {
                lowerEpgId = null;
            }
            String key;
            if (lowerEpgId == null) {
                String parsed = TitleParser.parseTitle(name).title;
                // The key is built the same way as the name keys in ImportLambda and
                // EpgStore.findChannelId, so they must stay identical. For example, a parsed title
                // "DE| Das Erste" gives "n:DasErste".
                key = "n:".concat(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.substringAfter(parsed, '|', parsed), " ", "", false));
            } else {
                key = lowerEpgId;
            }
            String choice = (String) choices.get(favKey);
            String favouriteKey;
            if (choice != null) {
                favouriteKey = choice.toLowerCase(Locale.ROOT);
            } else {
                favouriteKey = null;
            }
            records.add(new ChannelRecord(lowerEpgId, name, key, favouriteKey));
        }
        if (incremental) {
            // Channels already aliased need no work unless a source was chosen for them.
            ArrayList filtered = new ArrayList<>();
            for (Object o : records) {
                ChannelRecord r = (ChannelRecord) o;
                // A channel that is already aliased is skipped, unless a source was chosen for it,
                // because that choice must still replace its alias.
                if (r.favouriteKey == null && existingAliased.contains(r.key)) {
                    continue;
                }
                filtered.add(o);
            }
            records = filtered;
        }

        // Source ids that match a channel directly.
        HashSet known = new HashSet<>();
        for (Object o : records) {
            ChannelRecord r = (ChannelRecord) o;
            String epgId = r.epgId;
            if (epgId != null) {
                known.add(epgId);
            }
            String favouriteKey = r.favouriteKey;
            if (favouriteKey != null) {
                known.add(favouriteKey);
            }
        }

        // Lower-cased source id to ech id.
        HashMap aliasIds = new HashMap<>();

        // Name-derived key to lower-cased source id.
        HashMap idByKey = new HashMap<>();

        Ref.IntRef channelCounter = new Ref.IntRef();
        boolean partial = true;
        int firstId;
        if (incremental) {
            Long last = database.queryLong("SELECT MAX(id) FROM ech");
            // New ech ids continue after the highest existing one so they cannot clash with rows
            // from earlier runs. For example, MAX(id) 42 gives 43, and an empty table (MAX returns
            // null) gives 1.
            firstId = (int) ((last != null ? last.longValue() : 0L) + 1L);
        } else {
            firstId = 1;
        }
        channelCounter.element = firstId;
        // This is the name-match cache shared by ChannelFilter, which fills it, and the channel
        // callback, which clears it.
        Ref.ObjectRef cache = new Ref.ObjectRef();
        Ref.IntRef programmeCounter = new Ref.IntRef();

        Statement channelStmt = database.compileStatement2("INSERT INTO ech(id, xid, name) VALUES (?,?,?)");
        // The unique index on prog(ch, start) is created only after commit and dedupe. Until it
        // exists, OR REPLACE cannot collapse repeated programmes, so duplicates may pile up here.
        Statement progStmt = database.compileStatement2("INSERT OR REPLACE INTO prog(ch, start, stop, title, sub, descr, cat, ep) VALUES (?,?,?,?,?,?,?,?)");

        database.execute("BEGIN");
        try {
            ImportLambda onChannel = new ImportLambda(aliasIds, idByKey, cache, channelCounter, channelStmt, 0);
            ChannelFilter keepChannel = new ChannelFilter(this, known, cache, records, aliasIds, idByKey);
            ImportLambda onProgramme = new ImportLambda(progStmt, programmeCounter, aliasIds, channelCounter, channelStmt);
            // The parse runs inside the transaction, so every ech and prog insert done by the
            // callbacks is committed or rolled back together.
            new XmltvParseTask(parser, onChannel, keepChannel, onProgramme, 1).run();
            // This is reached only when the parse finishes without an exception, so any failure
            // that is kept leaves partial set to true.
            partial = false;
        } catch (Exception e) {
            // With enough programmes read, a failure keeps what was parsed
            // and the import is reported as partial.
            if (programmeCounter.element < 500) {
                database.execute("ROLLBACK");
                channelStmt.close();
                progStmt.close();
                throw e;
            }
        }

        // INSERT OR IGNORE leaves any alias already stored for a key untouched. INSERT OR REPLACE
        // is used only for chosen sources.
        Statement aliasInsert = database.compileStatement2("INSERT OR IGNORE INTO alias(key, ch) VALUES (?,?)");
        Statement aliasReplace = database.compileStatement2("INSERT OR REPLACE INTO alias(key, ch) VALUES (?,?)");

        // Alias each channel by its epg id, or by its name key when the id is
        // not in this source. Existing aliases are not overwritten.
        int matchedChannels = 0;
        // A channel is counted in matchedChannels when it gets an alias by epg id, or by name key
        // when its id is absent from this source. A channel with neither is skipped without being
        // counted.
        for (Object o : records) {
            ChannelRecord ch = (ChannelRecord) o;
            String epgId = ch.epgId;
            Integer id;
            if (epgId != null) {
                id = (Integer) aliasIds.get(epgId);
            } else {
                id = null;
            }
            if (id != null) {
                aliasInsert.bindAll(ch.epgId, id);
                aliasInsert.execute();
            } else {
                String parsed = TitleParser.parseTitle(ch.name).title;
                String key = "n:".concat(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.substringAfter(parsed, '|', parsed), " ", "", false));
                // The name key leads first to the source id that claimed it, then to that source's
                // ech id. Either step can miss.
                String sourceId = (String) idByKey.get(key);
                Integer sameKey;
                if (sourceId != null) {
                    sameKey = (Integer) aliasIds.get(sourceId);
                } else {
                    sameKey = null;
                }
                if (sameKey == null) {
                    continue;
                }
                // This alias is stored under the name key even when the channel has an epg id.
                // EpgStore.findChannelId tries the id first and then the name key, so the lookup
                // still finds it.
                aliasInsert.bindAll(key, sameKey);
                aliasInsert.execute();
            }
            matchedChannels++;
        }

        // A chosen source replaces whatever alias the channel's key had.
        for (Object o : records) {
            ChannelRecord ch = (ChannelRecord) o;
            String choice = ch.favouriteKey;
            if (choice != null) {
                Integer sameKey = (Integer) aliasIds.get(choice);
                if (sameKey != null) {
                    aliasReplace.bindAll(ch.key, sameKey);
                    aliasReplace.execute();
                }
            }
        }

        aliasInsert.close();
        aliasReplace.close();

        channelStmt.close();
        progStmt.close();

        // The import time is stored in whole seconds.
        database.execute("INSERT OR REPLACE INTO meta(k, v) VALUES ('imported_at', ?)", String.valueOf(System.currentTimeMillis() / 1000));
        database.execute("COMMIT");

        // Drop duplicate programmes before the unique index is created.
        database.execute("DELETE FROM prog WHERE rowid NOT IN (SELECT MAX(rowid) FROM prog GROUP BY ch, start)");

        // The unique index would fail to build while duplicates remain, which is why the DELETE
        // comes first.
        database.execute("CREATE UNIQUE INDEX IF NOT EXISTS prog_ch_start ON prog(ch, start)");
        database.execute("CREATE INDEX IF NOT EXISTS prog_ch_stop ON prog(ch, stop)");
        database.execute("CREATE INDEX IF NOT EXISTS prog_start ON prog(start)");

        // EpgStore opens guide files with schema "2", so this value must match it.
        database.execute("INSERT OR REPLACE INTO meta(k, v) VALUES ('schema', ?)", "2");

        // channels counts every distinct source id given an ech row, including ids seen only on
        // programmes.
        return new ImportResult(aliasIds.size(), programmeCounter.element, matchedChannels, partial);
    }
}

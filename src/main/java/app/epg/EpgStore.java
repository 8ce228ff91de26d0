package app.epg;

import app.catalog.TitleParser;

import app.storage.Database;
import app.storage.MappingFunction;

import app.stream.Pool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * Programme data and channel matching.
 *
 * Times are stored shifted back by {@link #timeOffset}; every read adds it
 * again, so changing the offset needs no rewrite of stored rows.
 */
public final class EpgStore {
    public final Database database;

    /** The guide's database (database), under the name the channel loader reads. */
    public final Database db;

    /** Added to stored times before they are returned. */
    public volatile long timeOffset;

    /** Channel key to EPG channel id, loaded once at construction. */
    public final Map aliases;

    public EpgStore(long timeOffset, Database database) {
        this.database = database;
        this.timeOffset = timeOffset;
        this.db = database;
        // Aliases are loaded once, so aliases written by a later import are not seen by this
        // instance.
        aliases = kotlin.collections.MapsKt.toMap(database.queryList("SELECT key, ch FROM alias", new Object[0], new MappingFunction(1)));
        this.dir = null;
        this.guides = null;
    }

    // ---- The guide directory: App makes one on the db directory; it holds one guide file per
    // account (epg_<id>.db), built beside it (epg_<id>.build.db) and then put in its place. ----

    /** The directory of the guide files; null for a guide file's own store. */
    public final File dir;

    /** The open guide of each account, by account id. */
    public final ConcurrentHashMap guides;

    public EpgStore(File dir, Pool pool) {
        this.dir = dir;
        this.guides = new ConcurrentHashMap();
        this.database = null;
        this.aliases = kotlin.collections.MapsKt.emptyMap();
        this.db = null;
    }

    private File guideFile(long accountId) {
        return new File(dir, "epg_" + accountId + ".db");
    }

    /** The file a guide import for the account writes into, before finishGuide puts it in place. */
    public final File databaseFile(long accountId) {
        return new File(dir, "epg_" + accountId + ".build.db");
    }

    /**
     * The account's guide with its times shifted by timeShift seconds, or null when it has none
     * (never imported, or written by an older schema).
     */
    public final EpgStore openGuide(long accountId, long timeShift) {
        synchronized (guides) {
            EpgStore open = (EpgStore) guides.get(accountId);
            if (open != null) {
                open.timeOffset = timeShift;
                return open;
            }
            File file = guideFile(accountId);
            if (!file.exists()) {
                return null;
            }
            Database db = Database.openWithSchema(file, "2");
            if (db == null) {
                return null;
            }
            open = new EpgStore(timeShift, db);
            guides.put(accountId, open);
            return open;
        }
    }

    /** Puts a finished import in place of the account's guide and opens it. */
    public final EpgStore finishGuide(long accountId, Database built, long timeShift) {
        built.close();
        synchronized (guides) {
            EpgStore old = (EpgStore) guides.remove(accountId);
            if (old != null) {
                old.database.close();
            }
            File file = guideFile(accountId);
            for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
                new File(file.getPath() + suffix).delete();
            }
            if (!databaseFile(accountId).renameTo(file)) {
                throw new IllegalStateException("cannot replace " + file);
            }
            return openGuide(accountId, timeShift);
        }
    }

    /** Drops an import that failed or was cancelled; the account keeps its previous guide. */
    public final void discardGuide(long accountId, Database built) {
        built.close();
        File file = databaseFile(accountId);
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(file.getPath() + suffix).delete();
        }
    }

    /** Escapes the backslash and the LIKE wildcards with a backslash. */
    public static final String escapeLike(String value) {
        // The backslash must be escaped first, or the backslashes added for % and _ would be
        // doubled again. Queries using the result need ESCAPE '\' in their LIKE clause.
        return kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(value, "\\", "\\\\", false), "%", "\\%", false), "_", "\\_", false);
    }

    /** The programme on a channel starting at [utc], with full details, if any. */
    public final ProgrammeDetails findProgramme(int channelId, long utc) {
        // Stored start is utc minus the offset, so the key is shifted the same way before the
        // exact match.
        long t = utc - timeOffset;
        return (ProgrammeDetails) kotlin.collections.CollectionsKt.firstOrNull(database.queryList(
                "SELECT start, stop, title, sub, descr, cat, ep FROM prog WHERE ch = ? AND start = ?",
                new Object[]{channelId, t}, new RowMapper(this, 0)));
    }

    /** The current and the next programme for one channel. */
    /** The programme on at afterUtc and the next one (findUpcoming). */
    public final ArrayList programmes(int channelId, long afterUtc) {
        return findUpcoming(channelId, afterUtc);
    }

    public final ArrayList findUpcoming(int channelId, long afterUtc) {
        long after = afterUtc - timeOffset;
        // stop > after keeps the programme still running at afterUtc, and LIMIT 2 after ORDER BY
        // start adds only the one after it. Fewer rows come back when the guide runs out.
        return database.queryList(
                "SELECT ch, start, stop, title FROM prog WHERE ch = ? AND stop > ? ORDER BY start LIMIT 2",
                new Object[]{channelId, after}, new RowMapper(this, 1));
    }

    /**
     * Programmes overlapping [fromUtc, toUtc] for every channel,
     * keyed by EPG channel id. Channels with no programmes in the
     * range are absent from the map. Programme list per channel is ordered by start.
     */
    public final Map getProgrammesInRange(Set<Integer> channelIds, long fromUtc, long toUtc) {
        if (channelIds.isEmpty()) {
            // Returning early also avoids building "IN ()", which SQLite rejects.
            return kotlin.collections.MapsKt.emptyMap();
        }
        HashMap<Integer, List<Programme>> result = new HashMap<>(channelIds.size());
        long from = fromUtc - timeOffset;
        long to = toUtc - timeOffset;
        // Ids are written into the SQL text rather than bound. They are Integers, so they need no
        // quoting.
        String sql = "SELECT ch, start, stop, title FROM prog WHERE ch IN (" + kotlin.collections.CollectionsKt.joinToString(channelIds, ",", "", "", -1, "...", null)
                + ") AND stop > ? AND start < ? ORDER BY ch, start";
        database.query(sql, new Object[]{from, to}, (kotlin.jvm.functions.Function1<app.storage.CursorReader, Unit>) reader -> {
            Programme programme = new Programme(reader.getInt(0), reader.cursor.getLong(1) + timeOffset, reader.cursor.getLong(2) + timeOffset, reader.getStringOrEmpty(3));
            // Rows arrive ordered by ch, then start, so appending keeps each list sorted by start.
            List<Programme> list = result.computeIfAbsent(programme.ch, key -> new ArrayList<>());
            list.add(programme);
            return Unit.INSTANCE;
        });
        return result;
    }

    /**
     * The EPG channel id for a playlist channel: by its lower-cased key
     * first, then by the key derived from its name.
     */
    /** The guide's channel for a channel's guide id or name (findChannelId). */
    public final Integer findChannel(String key, String name) {
        return findChannelId(key, name);
    }

    public final Integer findChannelId(String key, String name) {
        Map aliases = this.aliases;
        // A null or empty key falls through to the name lookup.
        if (key != null && key.length() != 0) {
            Integer id = (Integer) aliases.get(key.toLowerCase(Locale.ROOT));
            if (id != null) {
                return id;
            }
        }
        String parsed = TitleParser.parseTitle(name).title;
        // The name key must be built exactly as in EpgImporter and ChannelFilter, or name matches
        // written at import are never found.
        return (Integer) aliases.get("n:".concat(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.substringAfter(parsed, '|', parsed), " ", "", false)));
    }

    public final Integer lookupChannel(String key, String name) {
        return findChannelId(key, name);
    }

    public final ProgrammeDetails findProgramme(int channelId, Programme programme) {
        return findProgramme(channelId, programme.start);
    }

    public final ProgrammeDetails programmeAt(int channelId, long utc) {
        return findProgramme(channelId, utc);
    }

    /** The full details of a channel's programme, if the guide knows the channel and the programme. */
    public final ProgrammeDetails details(app.catalog.ChannelRecord channel, Programme programme) {
        Integer id = findChannelId(channel.epgId, channel.name);
        return id == null ? null : findProgramme(id, programme.start);
    }

    /** The programme running on a channel at [utc] (seconds), if any. */
    public final Programme programmeAt(app.catalog.ChannelRecord channel, long utc) {
        Integer id = findChannelId(channel.epgId, channel.name);
        if (id == null) {
            return null;
        }
        for (Object row : findUpcoming(id, utc)) {
            Programme programme = (Programme) row;
            if (programme.start <= utc) {
                return programme;
            }
        }
        return null;
    }

    /** The programme running on a channel now and the one after it, in order (fewer when the guide runs out). */
    public final List<Programme> programmesAround(app.catalog.ChannelRecord channel) {
        Integer id = findChannelId(channel.epgId, channel.name);
        return id == null ? new ArrayList<Programme>() : findUpcoming(id, System.currentTimeMillis() / 1000L);
    }
}

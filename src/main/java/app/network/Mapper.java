package app.network;

import app.catalog.ChannelItem;
import app.storage.CursorReader;
import app.storage.GroupRecord;
import app.storage.Reminder;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function1;

/**
 * Numbered one-argument functions: row mappers for the queries of the stores, SQL fragments for
 * lists of terms, and small selectors. Each instance is one function, chosen by kind.
 */
public final class Mapper implements Function1 {
    public final int kind;

    public Mapper(int kind) {
        this.kind = kind;
    }

    private static Long nullableLong(CursorReader row, int column) {
        return row.cursor.isNull(column) ? null : Long.valueOf(row.cursor.getLong(column));
    }

    @Override
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The Xtream client of an account (VodRepository2.store): the sync manager's shared one.
                return AppSettings.syncManager().stateFor((app.xtream.Account) obj);
            case 2:
                // The server-rotation listener used when none is given.
                return Unit.INSTANCE;
            case 3:
            case 28:
                // One placeholder per element of an IN or VALUES list.
                return "?";
            case 6:
                // One search term of a channel search.
                return "c.search LIKE ? ESCAPE '\\'";
            case 11:
                // The position a value had in its list (the tie-break of a ranking).
                return Integer.valueOf(((IndexedValue) obj).getIndex());
        }
        CursorReader row = (CursorReader) obj;
        switch (this.kind) {
            case 4:
                // stream_id, display, quality, backup, sort
                return new ChannelItem(row.getLong(0), row.getStringOrEmpty(1), row.getInt(2), row.getInt(3) != 0, row.getInt(4));
            case 5:
                // mcat: id, hkey
                return new Pair(Long.valueOf(row.getLong(0)), row.getStringOrEmpty(1));
            case 7:
                // channel: epg_id, name, fav_key
                return new Triple(row.getStringOrNull(0), row.getStringOrEmpty(1), row.getStringOrEmpty(2));
            case 8:
            case 27:
                return Long.valueOf(row.getLong(0));
            case 9:
                // category: id, name, sort
                return new Triple(row.getStringOrEmpty(0), row.getStringOrEmpty(1), Integer.valueOf(row.getInt(2)));
            case 12:
                return row.getStringOrNull(0);
            case 13:
                return nullableLong(row, 0);
            case 14:
                // format_stat: key, ok, freeze
                return new Pair(row.getStringOrEmpty(0), new Pair(Integer.valueOf(row.getInt(1)), Integer.valueOf(row.getInt(2))));
            case 16:
                // my_group: id, name, channel count
                return new GroupRecord(row.getLong(0), row.getStringOrEmpty(1), row.getInt(2));
            case 20:
                // reminder: channel_key, channel_name, start, title
                return new Reminder(row.getLong(2), row.getStringOrEmpty(0), row.getStringOrEmpty(1), row.getStringOrEmpty(3));
            case 23:
                // my_group_channel: account_id, fav_key
                return new Pair(Long.valueOf(row.getLong(0)), row.getStringOrEmpty(1));
            case 26:
                // guide_choice: fav_key, xid
                return new Pair(row.getStringOrEmpty(0), row.getStringOrEmpty(1));
            case 29:
                // format_stat: key, way
                return new Pair(row.getStringOrEmpty(0), Integer.valueOf(row.getInt(1)));
            default:
                throw new IllegalStateException("no mapper " + this.kind);
        }
    }
}

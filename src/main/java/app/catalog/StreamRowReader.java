/*
 * A per-row callback for CatalogMergeTask's stream query. It turns each cursor row into a CheckRow
 * and collects rows while their group key stays the same. When the key changes, it passes the
 * batch to ViewUtils.writeRows with the shared channel counter and statements. state keeps the
 * last key between calls.
 */
package app.catalog;

import app.stream.Strings;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.storage.CursorReader;
import app.storage.Statement;
import app.views.ViewUtils;

import android.database.Cursor;

import java.util.ArrayList;

public final class StreamRowReader implements Function1 {
    public final boolean mergeMode;
    public final Ref.ObjectRef state;
    public final ArrayList rows;
    public final Ref.LongRef mcatIdCounter;
    public final Statement channelStmt;
    public final Statement streamStmt;
    public final ChannelInfo context;

    public StreamRowReader(boolean mergeMode, Ref.ObjectRef state, ArrayList rows, Ref.LongRef counter, Statement channelStmt, Statement streamStmt, ChannelInfo info) {
        this.mergeMode = mergeMode;
        this.state = state;
        this.rows = rows;
        this.mcatIdCounter = counter;
        this.channelStmt = channelStmt;
        this.streamStmt = streamStmt;
        this.context = info;
    }

    @Override
    public final Object invoke(Object obj) {
        CursorReader cursorReader = (CursorReader) obj;
        Cursor cursor = cursorReader.cursor;
        long streamId = cursor.getLong(0);
        String group;
        // Columns are read in the order of CatalogMergeTask's SELECT, and a nonzero backup column
        // becomes true.
        CheckRow checkRow = new CheckRow(streamId, cursorReader.getStringOrEmpty(1), cursorReader.getStringOrEmpty(2), cursorReader.getStringOrNull(3), cursorReader.getStringOrNull(4), cursorReader.getInt(5), cursorReader.getInt(6), cursor.getLong(7) != 0, cursorReader.getInt(8), group = cursorReader.getStringOrEmpty(9));
        // Outside merge mode the key is built from streamId with the prefix 's:', so each stream
        // forms its own group.
        if (!this.mergeMode) {
            group = Strings.withPrefix(streamId, "s:");
        }
        // A new group starts: flush the rows collected for the previous one
        if (!Intrinsics.areEqual(group, this.state.element)) {
            // With keys A, A, B, the first row meets a null state and passes the still-empty list,
            // and the third row passes the two A rows.
            ViewUtils.writeRows(this.rows, this.mcatIdCounter, this.channelStmt, this.streamStmt, this.context);
            this.state.element = group;
        }
        this.rows.add(checkRow);
        return Unit.INSTANCE;
    }
}

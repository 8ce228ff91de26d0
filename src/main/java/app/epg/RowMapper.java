/*
 * Turns one cursor row from the prog table into a value object, adding the store's current
 * timeOffset to both times. Kind 0 reads the seven detail columns into ProgrammeDetails. Other
 * kinds read channel, start, stop and title into Programme.
 */
package app.epg;

import app.storage.CursorReader;

import kotlin.jvm.functions.Function1;

public final class RowMapper implements Function1 {
    public final int kind;
    public final EpgStore epg;

    public RowMapper(EpgStore epg, int i) {
        this.kind = i;
        this.epg = epg;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                EpgStore epgStore0 = epg;
                CursorReader cursorReader0 = (CursorReader) obj;
                // The offset is read at mapping time, so rows reflect any offset change made
                // through openGuide.
                long metadata0 = cursorReader0.cursor.getLong(0) + epgStore0.timeOffset;
                long metadata1 = cursorReader0.cursor.getLong(1) + epgStore0.timeOffset;
                // The title falls back to an empty string. The other text columns stay null when
                // they are empty in the database.
                String metadata2 = cursorReader0.getStringOrEmpty(2);
                String metadata3 = cursorReader0.getStringOrNull(3);
                String metadata4 = cursorReader0.getStringOrNull(4);
                String metadata5 = cursorReader0.getStringOrNull(5);
                String metadata6 = cursorReader0.getStringOrNull(6);
                return new ProgrammeDetails(metadata0, metadata1, metadata2, metadata3, metadata4, metadata5, metadata6);
            }
            case 1: {
                EpgStore epgStore1 = epg;
                CursorReader cursorReader1 = (CursorReader) obj;
                return new Programme(cursorReader1.getInt(0), cursorReader1.cursor.getLong(1) + epgStore1.timeOffset, cursorReader1.cursor.getLong(2) + epgStore1.timeOffset, cursorReader1.getStringOrEmpty(3));
            }
            // Builds the same Programme as kind 1, so any kind other than 0 or 1 behaves like kind
            // 1.
            default: {
                EpgStore epgStore2 = epg;
                CursorReader cursorReader2 = (CursorReader) obj;
                return new Programme(cursorReader2.getInt(0), cursorReader2.cursor.getLong(1) + epgStore2.timeOffset, cursorReader2.cursor.getLong(2) + epgStore2.timeOffset, cursorReader2.getStringOrEmpty(3));
            }
        }
    }
}

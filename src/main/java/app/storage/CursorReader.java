/*
 * Reads typed values from the current row of a cursor that the caller moves, as Database.query
 * does; SQL NULL can come back as null or as an empty string.
 */
package app.storage;

import android.database.Cursor;

public final class CursorReader {

    public final Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    public final int getInt(int column) {
        // Narrows the long, so values outside int range wrap.
        return (int) this.cursor.getLong(column);
    }

    public final String getStringOrEmpty(int column) {
        String value = getStringOrNull(column);
        return value == null ? "" : value;
    }

    public final long getLong(int column) {
        return this.cursor.getLong(column);
    }

    public final String getStringOrNull(int column) {
        Cursor cursor = this.cursor;
        return cursor.isNull(column) ? null : cursor.getString(column);
    }
}

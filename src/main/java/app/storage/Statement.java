/*
 * Wraps a compiled SQLiteStatement from Database.compileStatement2. Callers bind a row of values
 * with bindAll, run it with execute, and close it when finished, and the same statement can be
 * bound and run many times.
 */
package app.storage;

import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;

public final class Statement implements Closeable {

    public final SQLiteStatement statement;

    public Statement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public final void bindAll(Object... args) {
        SQLiteStatement statement = this.statement;
        // Clearing first means a reused statement keeps no value from the previous row in any
        // parameter this call leaves unset.
        statement.clearBindings();
        int index = 0;
        for (Object arg : args) {
            // Parameters are numbered from 1, so the first argument binds to index 1.
            index++;
            if (arg == null) {
                statement.bindNull(index);
            } else if (arg instanceof Long) {
                statement.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof Integer) {
                statement.bindLong(index, ((Number) arg).intValue());
            } else if (arg instanceof Boolean) {
                statement.bindLong(index, ((Boolean) arg).booleanValue() ? 1L : 0L);
            } else if (arg instanceof String) {
                statement.bindString(index, (String) arg);
            } else {
                String string = arg.toString();
                if (string == null) {
                    statement.bindNull(index);
                } else {
                    statement.bindString(index, string);
                }
            }
        }
    }

    @Override
    public final void close() {
        this.statement.close();
    }

    public final void execute() {
        this.statement.execute();
    }
}

/*
 * Wraps an SQLiteDatabase with helpers that bind plain Java values, pass result rows through a
 * CursorReader to a callback, and run work in a transaction. Reads flow from query to queryList,
 * which collects one mapped value per row, then to queryLong and queryString, which keep only the
 * first value. openWithSchema opens a file and keeps it only when its meta table holds the
 * expected schema value.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;

import app.network.Mapper;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class Database implements Closeable {

    public final SQLiteDatabase db;

    public Database(SQLiteDatabase db) {
        this.db = db;
    }

    public final void execute(String sql, Object... args) {
        Intrinsics.checkNotNullParameter(args, "args");
        SQLiteDatabase db = this.db;
        // With no arguments the SQL runs without a bind array. Otherwise Booleans become 1 or 0
        // and Integers become Long before binding, and other values pass through unchanged.
        if (args.length == 0) {
            db.execSQL(sql);
            return;
        }
        ArrayList values = new ArrayList(args.length);
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arg = Long.valueOf(((Boolean) arg).booleanValue() ? 1L : 0L);
            } else if (arg instanceof Integer) {
                arg = Long.valueOf(((Number) arg).intValue());
            }
            values.add(arg);
        }
        db.execSQL(sql, values.toArray(new Object[0]));
    }

    @Override
    public final void close() {
        this.db.close();
    }

    public final void query(String sql, Object[] args, Function1 callback) {
        Intrinsics.checkNotNullParameter(args, "args");
        int length = args.length;
        ArrayList values = new ArrayList(length);
        for (Object arg : args) {
            // rawQuery takes only strings, so each argument is turned into text: null stays null,
            // true and false become "1" and "0", and anything else uses toString.
            String value = arg == null ? null : arg instanceof Boolean ? ((Boolean) arg).booleanValue() ? "1" : "0" : arg.toString();
            values.add(value);
        }
        Cursor cursor = this.db.rawQuery(sql, (String[]) values.toArray(new String[0]));
        try {
            CursorReader reader = new CursorReader(cursor);
            while (cursor.moveToNext()) {
                callback.invoke(reader);
            }
        } catch (Throwable th) {
            kotlin.io.CloseableKt.closeFinally(cursor, th);
            throw th;
        }
        cursor.close();
    }

    public final ArrayList queryList(String sql, Object[] args, Function1 mapper) {
        Intrinsics.checkNotNullParameter(args, "args");
        ArrayList list = new ArrayList();
        query(sql, Arrays.copyOf(args, args.length), row -> { list.add(mapper.invoke(row)); return Unit.INSTANCE; });
        return list;
    }

    public final Long queryLong(String sql, Object... args) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        // Null when the query returns no rows.
        return (Long) CollectionsKt.firstOrNull((java.util.List) queryList(sql, Arrays.copyOf(args, args.length), new Mapper(13)));
    }

    /** Opens the file's database when its meta schema is the given one; otherwise closes it and gives null. */
    public static Database openWithSchema(java.io.File file, String schema) {
        Database db = app.stream.Pool.open(file.getPath(), false);
        String found;
        try {
            found = db.queryString("SELECT v FROM meta WHERE k='schema'");
        } catch (RuntimeException e) {
            found = null;
        }
        if (schema.equals(found)) return db;
        db.close();
        return null;
    }

    public final String queryString(String sql, Object... args) {
        return (String) CollectionsKt.firstOrNull((java.util.List) queryList(sql, Arrays.copyOf(args, args.length), new Mapper(12)));
    }

    public final Statement compileStatement2(String sql) {
        SQLiteStatement statement = this.db.compileStatement(sql);
        Intrinsics.checkNotNullExpressionValue(statement, "compileStatement(...)");
        return new Statement(statement);
    }

    public final void execSQL(String sql, Object... args) {
        execute(sql, args);
    }

    /**
     * Same as transaction; this overloads the name of the SQL execute above.
     */
    public final Object execute(Function0 action) {
        return runInTransaction(action);
    }

    /** Runs action in one transaction (runInTransaction). */
    public final Object transaction(Function0 action) {
        return runInTransaction(action);
    }

    public final Object runInTransaction(Function0 action) {
        SQLiteDatabase db = this.db;
        db.beginTransaction();
        try {
            Object result = action.invoke();
            // The transaction is marked successful only after action returns. If action throws,
            // endTransaction runs without the mark and the work is rolled back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}

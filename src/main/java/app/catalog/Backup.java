package app.catalog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A backup as read from its JSON: the rows of each user table (table name to rows, each row the
 * values in LocalStore.tableColumns order) and the settings that are not sync state.
 */
public final class Backup {
    public final HashMap data;
    public final LinkedHashMap settings;

    public Backup(HashMap data, LinkedHashMap settings) {
        this.data = data;
        this.settings = settings;
    }

    /** The number of rows the backup holds for a table. */
    public final int countOf(String table) {
        List rows = (List) this.data.get(table);
        return rows == null ? 0 : rows.size();
    }
}

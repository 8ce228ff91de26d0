/*
 * A no-argument task that empties catalog tables through its writer and resets the matching
 * counters. Kind 0 clears categories; any other kind clears streams along with their category
 * links and URLs.
 */
package app.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.catalog.CatalogWriter;
import app.storage.Database;

public final class ClearTables implements Function0 {
    public final int kind;
    public final CatalogWriter writer;

    public ClearTables(CatalogWriter catalogWriter, int kind) {
        this.kind = kind;
        this.writer = catalogWriter;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                CatalogWriter catalogWriter = this.writer;
                catalogWriter.db.execute("DELETE FROM category");
                // The category sequence counter is zeroed together with its table.
                catalogWriter.mcatSeq = 0;
                break;
            }
            default: {
                CatalogWriter catalogWriter2 = this.writer;
                Database database2 = catalogWriter2.db;
                // Link rows go first, then streams, then their URLs; both stream counters are
                // zeroed afterwards.
                database2.execute("DELETE FROM stream_category");
                database2.execute("DELETE FROM stream");
                database2.execute("DELETE FROM stream_url");
                catalogWriter2.streamSeq = 0;
                catalogWriter2.streamCount = 0;
                break;
            }
        }
        return Unit.INSTANCE;
    }
}

/*
 * A one-argument task that works on a catalog writer. Kind 0 imports from a BufferedSource by
 * running a DispatchTask in one database transaction at background thread priority, and returns
 * the count the transaction yields. Any other kind adds a Category through addChannel and returns
 * Unit.
 */
package app.sync;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.os.Process;

import app.catalog.CatalogWriter;
import okio.BufferedSource;
import app.xtream.Category;

public final class TableAction implements Function1 {
    public final int kind;
    public final CatalogWriter writer;

    public TableAction(CatalogWriter catalogWriter, int kind) {
        this.kind = kind;
        this.writer = catalogWriter;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                CatalogWriter catalogWriter = this.writer;
                BufferedSource loadScope = (BufferedSource) obj;
                int tid = Process.myTid();
                int originalPriority = 0;
                try {
                    // If reading the priority fails, 0 is kept and is what gets restored later.
                    originalPriority = Process.getThreadPriority(tid);
                } catch (Exception e) {
                }
                // run the transaction at background priority
                try {
                    // 10 is Android's background priority; a failure to set it is ignored and the
                    // import runs anyway.
                    Process.setThreadPriority(10);
                } catch (Exception e2) {
                }
                int count;
                try {
                    DispatchTask task = new DispatchTask(loadScope, catalogWriter, 0);
                    // The transaction's result is read as a Number and narrowed to an int.
                    count = ((Number) catalogWriter.db.runInTransaction(task)).intValue();
                } finally {
                    try {
                            Process.setThreadPriority(originalPriority);
                    } catch (Exception e3) {
                    }
                }
                return count;
            }
            default:
                Category catalogCategory = (Category) obj;
                this.writer.addChannel(catalogCategory);
                return Unit.INSTANCE;
        }
    }
}

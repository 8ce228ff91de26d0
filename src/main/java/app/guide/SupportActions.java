package app.guide;

import android.util.Log;

import app.network.AppSettings;
import app.storage.LocalStore;
import app.storage.StoreTask;
import app.sync.LogCollector;
import app.sync.SupportHelper;

/**
 * Three support actions chosen by action. a and g always build a new instance for the same action,
 * and any value other than 0 or 1 becomes 2.
 */
public final class SupportActions extends k3.i_2 implements q3.p_2 {
    // 0 = reset settings, 1 = send logs, otherwise = run a store task
    public final int action;

    public SupportActions(int action, i3.c_2 continuation) {
        super(continuation);
        this.action = action;
    }

    @Override
    public final i3.c_2 a(i3.c_2 continuation, Object value) {
        switch (action) {
            case 0:
                return new SupportActions(0, continuation);
            case 1:
                return new SupportActions(1, continuation);
            default:
                return new SupportActions(2, continuation);
        }
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        i3.c_2 completion = (i3.c_2) continuation;
        switch (action) {
            case 0:
                {
                    SupportActions task = new SupportActions(0, completion);
                    e3.g_2 unit = e3.g_2.a;
                    task.j(unit);
                    return unit;
                }
            case 1:
                // Only this action returns what j produced, the status text. The other two return
                // the unit value.
                return new SupportActions(1, completion).j(e3.g_2.a);
            default:
                {
                    SupportActions task = new SupportActions(2, completion);
                    e3.g_2 unit = e3.g_2.a;
                    task.j(unit);
                    return unit;
                }
        }
    }

    @Override
    public final Object j(Object result) {
        switch (action) {
            case 0:
                p.h.W(result);
                AppSettings.getInstance().reset();
                return e3.g_2.a;
            case 1:
                {
                    p.h.W(result);
                    String status;
                    try {
                        // Success and failure both end as a status string, so an exception never
                        // leaves this method. An exception with no message is reported by its
                        // simple class name.
                        status = "Sent \u2713 Code ".concat(SupportHelper.upload("logs", LogCollector.collect(8388608)));
                    } catch (Exception e) {
                        Log.w("Support", "send logs failed", e);
                        String message = e.getMessage();
                        status = "Couldn't send: ".concat(message == null ? e.getClass().getSimpleName() : message);
                    }
                    return status;
                }
            default:
                {
                    p.h.W(result);
                    LocalStore store = AppSettings.store();
                    // The task is only queued on the store's executor; this returns before it
                    // runs.
                    store.executor.submit(new StoreTask(store, 7));
                    return e3.g_2.a;
                }
        }
    }
}

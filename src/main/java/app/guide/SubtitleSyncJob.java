package app.guide;

import app.storage.FormatStatTask;
import app.storage.LocalStore;

import java.util.Collection;
import java.util.List;

public final class SubtitleSyncJob extends k3.i_2 implements q3.p_2 {
    public final LocalStore store;
    public final long id;
    public final List keys;
    public final boolean flag;

    public SubtitleSyncJob(LocalStore store, long id, List keys, boolean flag, i3.c_2 continuation) {
        super(continuation);
        this.store = store;
        this.id = id;
        this.keys = keys;
        this.flag = flag;
    }

    @Override
    public final i3.c_2 a(i3.c_2 continuation, Object argument) {
        return new SubtitleSyncJob(store, id, keys, flag, continuation);
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        // The value returned by j is ignored; the result is always unit.
        SubtitleSyncJob job = (SubtitleSyncJob) a((i3.c_2) continuation, scope);
        e3.g_2 unit = e3.g_2.a;
        job.j(unit);
        return unit;
    }

    @Override
    public final Object j(Object result) {
        p.h.W(result);
        // All keys go through one store transaction, and the flag is passed inverted.
        store.db.transaction(new FormatStatTask((Collection) keys, store, id, !flag, 1));
        return e3.g_2.a;
    }
}

package app.sync;

/**
 * Relays a (what, detail) status pair to the manager; both variants take the same path and return
 * the shared unit value.
 */
public final class StatusCallback implements q3.p_2 {
    public final int variant;
    public final SyncManager manager;

    public StatusCallback(SyncManager syncManager, int variant) {
        this.variant = variant;
        this.manager = syncManager;
    }

    @Override
    public final Object g(Object whatArg, Object detailArg) {
        e3.g_2 unit = e3.g_2.a;
        int variant = this.variant;
        // Both arguments must be Strings, otherwise the cast throws ClassCastException.
        String what = (String) whatArg;
        String detail = (String) detailArg;
        switch (variant) {
            case 0:
                r3.h.e(what, "what");
                r3.h.e(detail, "detail");
                this.manager.sendStatus(what, detail);
                return unit;
            default:
                r3.h.e(what, "what");
                r3.h.e(detail, "detail");
                this.manager.sendStatus(what, detail);
                return unit;
        }
    }
}

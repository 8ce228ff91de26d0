/*
 * Two-argument callback that checks a status text and its detail are non-null and forwards both to
 * the manager's sendStatus.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StatusCallback implements Function2 {
    public final int variant;
    public final SyncManager manager;

    public StatusCallback(SyncManager syncManager, int variant) {
        this.variant = variant;
        this.manager = syncManager;
    }

    @Override
    public final Object invoke(Object whatArg, Object detailArg) {
        Unit unit = Unit.INSTANCE;
        int variant = this.variant;
        String what = (String) whatArg;
        String detail = (String) detailArg;
        // Case 0 and every other variant run identical steps, so the variant value does not change
        // what happens.
        switch (variant) {
            case 0:
                // checkNotNullParameter throws on a null argument before sendStatus is reached, so
                // the manager never receives a null text from here.
                Intrinsics.checkNotNullParameter(what, "what");
                Intrinsics.checkNotNullParameter(detail, "detail");
                this.manager.sendStatus(what, detail);
                return unit;
            default:
                Intrinsics.checkNotNullParameter(what, "what");
                Intrinsics.checkNotNullParameter(detail, "detail");
                this.manager.sendStatus(what, detail);
                return unit;
        }
    }
}

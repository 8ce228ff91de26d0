package app.sync;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.xtream.Account;

/**
 * Per-account callback: variant 0 saves the account's active server index,
 * any other variant stores the M3U guide URL for the account.
 */
public final class AccountAction implements Function1 {
    public final int variant;
    public final SyncManager manager;
    public final Account account;

    public AccountAction(SyncManager syncManager, Account account, int variant) {
        this.variant = variant;
        this.manager = syncManager;
        this.account = account;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.variant) {
            case 0:
                // Variant 0 expects an Integer; unboxing a null argument throws
                // NullPointerException.
                int intValue = (Integer) arg;
                // The rotation reports a switch from its IO worker, so the index is saved there.
                this.manager.getDatabase().setActiveServer(this.account.id, intValue);
                break;
            default:
                String url = (String) arg;
                SettingsStore settingsStore = this.manager.getPrefs();
                long accountId = this.account.id;
                settingsStore.getClass();
                Intrinsics.checkNotNullParameter(url, "url");
                // The key is per account, e.g. id 42 gives "m3u_guide_42". apply() writes to disk
                // asynchronously.
                settingsStore.prefs.edit().putString("m3u_guide_" + accountId, url).apply();
                break;
        }
        return Unit.INSTANCE;
    }
}

package app.sync;

import app.xtream.Account;

/**
 * Per-account callback: variant 0 launches an ActivityJob with the given number,
 * any other variant stores the M3U guide URL for the account.
 */
public final class AccountAction implements q3.l_2 {
    public final int variant;
    public final SyncManager manager;
    public final Account account;

    public AccountAction(SyncManager syncManager, Account account, int variant) {
        this.variant = variant;
        this.manager = syncManager;
        this.account = account;
    }

    @Override
    public final Object a(Object arg) {
        switch (this.variant) {
            case 0:
                // Variant 0 expects an Integer; unboxing a null argument throws
                // NullPointerException.
                int intValue = (Integer) arg;
                x3.u_2 coroutineScope = this.manager.scope;
                d4.e_2 dispatcher = x3.h0_2.a;
                x3.x_2.l(coroutineScope, d4.d_2.j, new ActivityJob(this.manager, this.account, intValue, null, 1), 2);
                break;
            default:
                String url = (String) arg;
                SettingsStore settingsStore = this.manager.prefs;
                long accountId = this.account.id;
                settingsStore.getClass();
                r3.h.e(url, "url");
                // The key is per account, e.g. id 42 gives "m3u_guide_42". apply() writes to disk
                // asynchronously.
                settingsStore.prefs.edit().putString("m3u_guide_" + accountId, url).apply();
                break;
        }
        return e3.g_2.a;
    }
}

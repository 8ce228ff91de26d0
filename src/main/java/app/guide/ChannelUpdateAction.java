/*
 * Callback for one account on SettingsScreen, with behaviour fixed by which constructor built it.
 * The owner-first constructor gives kind 0, which ignores its Integer argument and opens the
 * account editor. The account-first constructor gives kind 1, which refreshes every account of the
 * activity and shows a toast with 3500 as its first argument, but only when the account is
 * non-null.
 */
package app.guide;

import app.network.AppSettings;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;

public final class ChannelUpdateAction implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Account item;
    public final SettingsScreen owner;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((Integer) obj).intValue();
                this.owner.activity.editAccount(this.item);
                return kotlin.Unit.INSTANCE;
            default:
                MainActivity mainActivity = this.owner.activity;
                if (this.item != null) {
                    // Refreshes the whole mainActivity.accounts list, with true as the second
                    // argument; item only decides whether the refresh runs at all.
                    AppSettings.syncManager().refresh(mainActivity.accounts, true);
                    mainActivity.showToast(3500L, "Updating channels, guide, films and series…");
                }
                return kotlin.Unit.INSTANCE;
        }
    }

    public ChannelUpdateAction(SettingsScreen settingsScreen, Account account) {
        this.kind = 0;
        this.owner = settingsScreen;
        this.item = account;
    }

    /**
     * Only the order of the arguments tells the two constructors apart.
     */
    public ChannelUpdateAction(Account account, SettingsScreen settingsScreen) {
        this.kind = 1;
        this.item = account;
        this.owner = settingsScreen;
    }


}

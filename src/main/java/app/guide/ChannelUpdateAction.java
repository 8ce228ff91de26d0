package app.guide;

import app.network.AccountStore;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;

public final class ChannelUpdateAction implements q3.l_2 {
    public final int kind;
    public final Account item;
    public final SettingsScreen owner;

    @Override
    public final Object a(Object obj) {
        switch (this.kind) {
            case 0:
                ((Integer) obj).intValue();
                this.owner.activity.editAccount(this.item);
                return e3.g_2.a;
            default:
                MainActivity mainActivity = this.owner.activity;
                // With no account, nothing is refreshed and no message is shown.
                if (this.item != null) {
                    AccountStore.get().refresh(mainActivity.session, true);
                    mainActivity.showMessage(3500L, "Updating channels, guide, films and series…");
                }
                return e3.g_2.a;
        }
    }

    /**
     * Passing the settings screen first gives kind 0, which opens the account editor.
     */
    public ChannelUpdateAction(SettingsScreen settingsScreen, Account account) {
        this.kind = 0;
        this.owner = settingsScreen;
        this.item = account;
    }

    /**
     * Passing the account first gives kind 1, which refreshes the session's data.
     */
    public ChannelUpdateAction(Account account, SettingsScreen settingsScreen) {
        this.kind = 1;
        this.item = account;
        this.owner = settingsScreen;
    }


}

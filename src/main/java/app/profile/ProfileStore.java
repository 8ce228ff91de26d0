package app.profile;

import app.network.AppSettings;
import app.xtream.Account;
import app.xtream.XtreamClient;
import java.util.List;

// The accounts' sign-in side: each account's shared Xtream client, saving an account after its
// login changed, and forgetting the logins the provider handed out.
public final class ProfileStore {

    private static final ProfileStore INSTANCE = new ProfileStore();

    public static ProfileStore get() {
        return INSTANCE;
    }

    // The account's shared client (server rotation and cached login).
    public XtreamClient forAccount(Account account) {
        return AppSettings.syncManager().stateFor(account);
    }

    public void saveAccount(Account account) {
        AppSettings.localStore().saveAccount(account);
    }

    // Forgets the cached sign-in of each account, so the next one asks the provider again.
    public void dropKeys(List<Account> accounts) {
        for (Account account : accounts) {
            forAccount(account).setCachedResult(null);
        }
    }
}

package app.guide;

import app.storage.LocalStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Set;

public final class SelectionToggleAction implements Function1 {
    public final Set selectedKeys;
    public final String key;
    public final SettingsScreen state;
    public final LocalStore database;
    public final long accountId;

    public SelectionToggleAction(Set set, String str, SettingsScreen settingsScreen, LocalStore localStore, long j) {
        this.selectedKeys = set;
        this.key = str;
        this.state = settingsScreen;
        this.database = localStore;
        this.accountId = j;
    }

    @Override
    public final Object invoke(Object arg) {
        // True removes the key and false adds it. That same flag goes unchanged to the stored
        // ToggleState.
        boolean selected = (Boolean) arg;
        Set selectedKeys = this.selectedKeys;
        String key = this.key;
        if (selected) {
            selectedKeys.remove(key);
        } else {
            selectedKeys.add(key);
        }
        SettingsScreen state = this.state;
        b4.c_2 scope = state.scope;
        d4.e_2 dispatcher = x3.h0_2.a;
        // The shared set is already changed here, before the storage write runs on the screen's
        // scope.
        x3.x_2.l(scope, d4.d_2.j, new ToggleState(database, accountId, key, selected, state, null), 2);
        return Unit.INSTANCE;
    }
}

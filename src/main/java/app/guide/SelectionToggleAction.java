/*
 * Handles a toggle for one key in two steps: it flips the key's membership in the shared
 * selected-key set in memory, then launches a ToggleState coroutine on the IO dispatcher in the
 * settings screen's scope to persist the change for the account. The set is changed on the calling
 * thread before the background write starts.
 */
package app.guide;

import app.storage.LocalStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Set;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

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
        boolean selected = (Boolean) arg;
        Set selectedKeys = this.selectedKeys;
        String key = this.key;
        // A true argument means the key was selected, so toggling removes it, and false adds it;
        // the same flag is also passed on to ToggleState.
        if (selected) {
            selectedKeys.remove(key);
        } else {
            selectedKeys.add(key);
        }
        SettingsScreen state = this.state;
        CoroutineScope scope = state.scope;
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ToggleState(database, accountId, key, selected, state, null));
        return Unit.INSTANCE;
    }
}

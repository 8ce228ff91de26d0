/*
 * Handles a lock toggle for one channel group. invoke receives the new Boolean state and edits the
 * shared set of locked group keys for the group's account. It then saves that set to preferences
 * and reloads the current channel list. It changes nothing when readOnly is set or the account has
 * no set, and always returns Unit.
 */
package app.guide;

import android.content.SharedPreferences;

import app.catalog.CategorySummary;
import app.sync.SettingsStore;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.Set;

public final class GroupLockCallback implements Function1 {
    public final LinkedHashMap groupsByPlaylist;
    public final CategorySummary group;
    public final boolean readOnly;
    public final SettingsStore settings;
    public final SettingsScreen host;

    public GroupLockCallback(LinkedHashMap groupsByPlaylist, CategorySummary group, boolean readOnly, SettingsStore settings, SettingsScreen host) {
        this.groupsByPlaylist = groupsByPlaylist;
        this.group = group;
        this.readOnly = readOnly;
        this.settings = settings;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        Set locked;
        boolean lock = ((Boolean) obj).booleanValue();
        long acc = group.acc;
        String hkey = group.hkey;
        Long accountId = acc;
        locked = (Set) groupsByPlaylist.get(accountId);
        if (!readOnly && locked != null) {
            if (lock) {
                // The set is changed in place inside groupsByPlaylist, so every holder of that map
                // sees it at once. Adding a present key or removing an absent one leaves it as it
                // was.
                locked.add(hkey);
            } else {
                locked.remove(hkey);
            }

            // A copy goes to the editor, so later in-place edits of the shared set don't alter
            // what was handed over.
            Set sorted = CollectionsKt.toSet(locked);
            SharedPreferences.Editor editor = settings.prefs.edit();
            // Saved per account: account 42 writes locked_groups_42.
            editor.putStringSet("locked_groups_" + acc, sorted).apply();
            host.activity.reloadChannels(host.activity.currentGroupId, null);
        }
        return Unit.INSTANCE;
    }
}

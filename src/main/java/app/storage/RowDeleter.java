/*
 * Runs one delete action chosen by kind, with target holding the store or, for the last kind, the
 * activity. Kind 0 clears an account's playback progress and recent channels. Kind 1 removes an
 * account together with its rows in each per-account table listed. Kind 2 removes a custom group
 * and its channel links, and any other kind passes the id to MainActivity.handleId.
 */
package app.storage;

import com.jaltavio.app.ui.MainActivity;

import java.util.Set;

public final class RowDeleter implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;

    public final long id;

    public RowDeleter(int i, long j, Object obj) {
        this.kind = i;
        this.target = obj;
        this.id = j;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        long j = this.id;
        Object obj = this.target;
        // target must match the kind: kinds 0 to 2 cast it to LocalStore and the default casts it
        // to MainActivity, so a mismatched pair throws ClassCastException.
        switch (i) {
            case 0:
                LocalStore localStore = (LocalStore) obj;
                localStore.db.execute("DELETE FROM progress WHERE account_id=?", Long.valueOf(j));
                localStore.db.execute("DELETE FROM recent_channel WHERE account_id=?", Long.valueOf(j));
                return unit;
            case 1:
                LocalStore localStore2 = (LocalStore) obj;
                // Each table is cleared by account_id in its own statement, so a failure partway
                // through leaves the earlier deletes applied unless the caller runs this inside a
                // transaction.
                localStore2.db.execute("DELETE FROM account WHERE id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM favourite WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM my_group_channel WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM hidden_category WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM hidden_channel WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM guide_choice WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM health WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM progress WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM watchlist WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM reminder WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM preferred_link WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM recent_channel WHERE account_id=?", Long.valueOf(j));
                localStore2.db.execute("DELETE FROM format_stat WHERE account_id=?", Long.valueOf(j));
                return unit;
            case 2:
                LocalStore localStore3 = (LocalStore) obj;
                localStore3.db.execute("DELETE FROM my_group_channel WHERE group_id=?", Long.valueOf(j));
                localStore3.db.execute("DELETE FROM my_group WHERE id=?", Long.valueOf(j));
                return unit;
            default:
                MainActivity mainActivity = (MainActivity) obj;
                Set set = MainActivity.SHARED_SET;
                mainActivity.handleId(j);
                return unit;
        }
    }
}

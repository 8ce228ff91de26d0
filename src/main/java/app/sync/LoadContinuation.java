/*
 * Keeps the local state of a suspended SyncManager.syncAccounts call between resumptions: the
 * account, counters, pending categories, selected ids and items.
 */
package app.sync;

import app.xtream.Account;

import java.util.ArrayList;
import java.util.Set;

public final class LoadContinuation extends k3.c_2 {
    public Account account;
    public int count;
    public int flags;
    public int index;
    public SyncCategory[] pending;
    public Object result;
    public Set selectedIds;
    public ArrayList items;
    public SyncCategory current;
    public final SyncManager owner;
    public LoadContinuation(SyncManager syncManager, k3.c_2 continuation) {
            super(continuation);
			this.owner = syncManager;
    }
    @Override
    public final Object j(Object obj) {
			this.result = obj;
			// sign bit marks this call as a resumption
			this.flags = this.flags | 0x80000000;
			// Re-enters syncAccounts with null as the second argument and this object, which
			// carries the stored result and flag.
			return SyncManager.syncAccounts(this.owner, null, this);
    }
}

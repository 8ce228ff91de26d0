/*
 * Function over (Account, ChannelDao) pairs, tied to one channel record. Kind 0 returns true when
 * the pair's account id differs from the record's acc. Any other kind returns true when that
 * pair's DAO finds a channel under the record's favKey.
 */
package app.guide;

import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import app.xtream.Account;

/** Tests (account, matcher) pairs against one channel record. */
public final class FilterPredicate implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final ChannelRecord filter;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                kotlin.Pair accountPair = (kotlin.Pair) obj;
                // Only the first element of the pair is read; the DAO is ignored in this branch.
                if (((Account) accountPair.getFirst()).id != this.filter.acc) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                kotlin.Pair accountPair2 = (kotlin.Pair) obj;
                // Any non-null lookup result counts as a match; the boolean is boxed on return.
                return ((ChannelDao) accountPair2.getSecond()).findChannelByFavKey(this.filter.favKey) != null;
        }
    }

    public FilterPredicate(ChannelRecord channelRecord, int i) {
        this.kind = i;
        this.filter = channelRecord;
    }

}

package app.guide;

import app.catalog.ChannelMatcher;
import app.catalog.ChannelRecord;
import app.xtream.Account;

/** Tests (account, matcher) pairs against one channel record. */
public final class FilterPredicate implements q3.l_2 {
    public final int kind;
    public final ChannelRecord filter;

    @Override
    public final Object a(Object obj) {
        switch (this.kind) {
            case 0:
                e3.a_2 accountPair = (e3.a_2) obj;
                // Kind 0 returns TRUE for pairs whose account id differs from the record's acc, so
                // pairs for that account are rejected.
                if (((Account) accountPair.h_2).id != this.filter.acc) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                e3.a_2 accountPair2 = (e3.a_2) obj;
                // Other kinds ask the pair's matcher about the record's key.
                return ((ChannelMatcher) accountPair2.i).matches(this.filter.key);
        }
    }

    public FilterPredicate(ChannelRecord channelRecord, int i) {
        this.kind = i;
        this.filter = channelRecord;
    }

}

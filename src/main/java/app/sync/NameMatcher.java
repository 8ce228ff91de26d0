package app.sync;

import app.catalog.ChannelRecord;

public final class NameMatcher implements q3.l_2 {
    public final int kind;
    public final String value;
    public NameMatcher(int kind, String value) { this.kind = kind; this.value = value; }

    /**
     * Kind 0 returns value whatever the argument. Every other kind casts the argument and reads
     * its b field as a ChannelRecord.
     */
    @Override public Object a(Object arg) { switch (kind) {
        case 0:
            String name = (String) arg;
            return this.value;
        default:
            f3.v_2 entry = (f3.v_2) arg;
            // 0 when the channel's search text contains the value, else 1
            return v3.q_2.a0(((ChannelRecord) entry.b).search, this.value, false) ? 0 : 1;
    } }
}

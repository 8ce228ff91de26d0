/*
 * Immutable value row for one channel group. equals and hashCode cover all nine fields, and
 * toString prints them for debugging. The constructor takes a bitmask as its last argument: bits
 * 16, 32, 64, 128 and 256 replace accumulator with 0 and heading, indent, folded and holdsCurrent
 * with false. id, label, count and hkey are always stored as given, and other mask bits have no
 * effect.
 */
package app.guide;

import app.stream.Strings;

/**
 * A row for one channel group. Bits of the last constructor argument select
 * the defaults for the accumulator and the flags.
 */
public final class ChannelGroup extends GuideRow {
    public final long accumulator;

    public final int count;

    public final boolean folded;

    public final boolean heading;

    /**
     * May be null: equals compares it with areEqual and hashCode counts null as 0.
     */
    public final String hkey;

    public final boolean holdsCurrent;

    public final long id;

    public final String label;

    public final boolean indent;

    @Override
     public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelGroup)) {
            return false;
        }
        ChannelGroup channelGroup = (ChannelGroup) obj;
        if (this.id != channelGroup.id) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, channelGroup.label)) {
            return false;
        }
        if (this.count != channelGroup.count) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.hkey, channelGroup.hkey)) {
            return false;
        }
        if (this.accumulator != channelGroup.accumulator) {
            return false;
        }
        if (this.heading != channelGroup.heading) {
            return false;
        }
        if (this.indent != channelGroup.indent) {
            return false;
        }
        if (this.folded != channelGroup.folded) {
            return false;
        }
        if (this.holdsCurrent != channelGroup.holdsCurrent) {
            return false;
        }
        return true;
    }

    @Override
     public final int hashCode() {
        // Folds the fields into a base-31 hash in the same order that equals checks them, so
        // groups that are equal hash alike. The Strings helpers take the running value and 31 for
        // label, count and accumulator.
        int hashCode = Long.hashCode(this.id);
        int c = Strings.hashString(hashCode * 31, 31, this.label);
        int a = Strings.hashInt(this.count, c, 31);
        String str = this.hkey;
        // The null check means a group without an hkey still hashes, with 0 standing in for that
        // field.
        int b = Strings.hashLong((a + (str == null ? 0 : str.hashCode())) * 31, 31, this.accumulator);
        // Each boolean is added to the running value and multiplied by 31; holdsCurrent comes last
        // and is not multiplied.
        int a2 = (Boolean.hashCode(this.heading) + b) * 31;
        int a3 = (Boolean.hashCode(this.indent) + a2) * 31;
        int a4 = (Boolean.hashCode(this.folded) + a3) * 31;
        return Boolean.hashCode(this.holdsCurrent) + a4;
    }

    @Override
     public final String toString() {
        long j = this.id;
        String str = this.label;
        int i = this.count;
        boolean z = this.heading;
        boolean z2 = this.indent;
        boolean z3 = this.folded;
        boolean z4 = this.holdsCurrent;
        // StringBuilder.append writes a null label or hkey as the text "null", so toString never
        // throws on them.
        StringBuilder sb = new StringBuilder("Group(id=");
        sb.append(j);
        sb.append(", label=");
        sb.append(str);
        sb.append(", count=");
        sb.append(i);
        sb.append(", hkey=");
        sb.append(this.hkey);
        sb.append(", acc=");
        sb.append(this.accumulator);
        sb.append(", heading=");
        sb.append(z);
        sb.append(", indent=");
        sb.append(z2);
        sb.append(", folded=");
        sb.append(z3);
        sb.append(", holdsCurrent=");
        sb.append(z4);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Wherever a mask bit is set, the matching argument is ignored, so a caller can pass any
     * placeholder there. For example, mask 16 with acc 99 stores accumulator 0, while mask 0 keeps
     * 99 and all four booleans as passed.
     */
    public ChannelGroup(long j, String label, int i, String hkey, long acc, boolean heading, boolean indent, boolean folded, boolean holdsCurrent, int i2) {
        boolean heading2;
        Long l2;
        boolean indent2;
        boolean folded2;
        boolean holdsCurrent2;
        // Bit 16 forces accumulator to 0.
        if ((i2 & 16) != 0) {
            l2 = 0L;
        } else {
            l2 = acc;
        }
        // With bit 32 clear, heading is the given value. For example, a mask of 48 (16 + 32) gives
        // accumulator 0 and heading false.
        if ((i2 & 32) != 0) {
            heading2 = false;
        } else {
            heading2 = heading;
        }
        // Bits 64, 128 and 256 force indent, folded and holdsCurrent to false, each in the same
        // way as bit 32.
        if ((i2 & 64) != 0) {
            indent2 = false;
        } else {
            indent2 = indent;
        }
        if ((i2 & 128) != 0) {
            folded2 = false;
        } else {
            folded2 = folded;
        }
        if ((i2 & 256) != 0) {
            holdsCurrent2 = false;
        } else {
            holdsCurrent2 = holdsCurrent;
        }
        this.id = j;
        this.label = label;
        this.count = i;
        this.hkey = hkey;
        this.accumulator = l2.longValue();
        this.heading = heading2;
        this.indent = indent2;
        this.folded = folded2;
        this.holdsCurrent = holdsCurrent2;
    }
}

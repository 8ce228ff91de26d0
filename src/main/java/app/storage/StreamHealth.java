/*
 * Immutable health record with ok and fail counts, lastFailAt, avgStartMs, freeze, an optional
 * codec, the relaxed flag and way. equals, hashCode and toString each use all eight fields in
 * declaration order.
 */
package app.storage;

import app.stream.Strings;

public final class StreamHealth {

    public final int ok;

    public final int fail;

    public final long lastFailAt;

    public final int avgStartMs;

    public final int freeze;

    /**
     * May be null; equals compares it with null-aware equality and hashCode counts null as 0.
     */
    public final String codec;

    public final boolean relaxed;

    public final int way;

    public StreamHealth(int ok, int fail, long lastFailAt, int avgStartMs, int freeze, String codec, boolean relaxed, int way) {
        this.ok = ok;
        this.fail = fail;
        this.lastFailAt = lastFailAt;
        this.avgStartMs = avgStartMs;
        this.freeze = freeze;
        this.codec = codec;
        this.relaxed = relaxed;
        this.way = way;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StreamHealth)) {
            return false;
        }
        StreamHealth streamHealth = (StreamHealth) obj;
        return this.ok == streamHealth.ok && this.fail == streamHealth.fail && this.lastFailAt == streamHealth.lastFailAt && this.avgStartMs == streamHealth.avgStartMs && this.freeze == streamHealth.freeze && kotlin.jvm.internal.Intrinsics.areEqual(this.codec, streamHealth.codec) && this.relaxed == streamHealth.relaxed && this.way == streamHealth.way;
    }

    public final int hashCode() {
        // Folds ok, fail, lastFailAt, avgStartMs and freeze through the Strings mix helpers with
        // factor 31, then adds codec, relaxed and way in turn, each step multiplied by 31, so
        // equal records give equal hashes.
        return Integer.hashCode(this.way) + ((Boolean.hashCode(this.relaxed) + ((Strings.mixInt(this.freeze, Strings.mixInt(this.avgStartMs, Strings.mixLong(Strings.mixInt(this.fail, Integer.hashCode(this.ok) * 31, 31), 31, this.lastFailAt), 31), 31) + (this.codec == null ? 0 : this.codec.hashCode())) * 31)) * 31);
    }

    public final String toString() {
        int ok = this.ok;
        int fail = this.fail;
        long lastFailAt = this.lastFailAt;
        int avgStartMs = this.avgStartMs;
        int freeze = this.freeze;
        String codec = this.codec;
        boolean relaxed = this.relaxed;
        int way = this.way;
        // The builder starts with the two int fields and their labels, and the remaining fields
        // follow in order.
        StringBuilder sb = Strings.startBuilderWithInts("StreamHealth(ok=", ok, ", fail=", fail, ", lastFailAt=");
        sb.append(lastFailAt);
        sb.append(", avgStartMs=");
        sb.append(avgStartMs);
        sb.append(", freeze=");
        sb.append(freeze);
        sb.append(", codec=");
        sb.append(codec);
        sb.append(", relaxed=");
        sb.append(relaxed);
        sb.append(", way=");
        sb.append(way);
        sb.append(")");
        return sb.toString();
    }
}

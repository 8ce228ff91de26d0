/*
 * Immutable description of one stream fetch: a URL, user agent, header map and split mode,
 * compared, hashed and printed by all four.
 */
package app.player2;

import java.util.Map;
import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class StreamRequest {
    public final Map headers;
    public final SplitMode split;
    public final String url;
    public final String userAgent;

    public StreamRequest(String url, String userAgent, Map headers, SplitMode split) {
        // Only url is checked; userAgent may be null, but hashCode dereferences headers and split
        // directly, so those two must be non-null for hashing.
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.userAgent = userAgent;
        this.headers = headers;
        this.split = split;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StreamRequest)) {
            return false;
        }
        StreamRequest other = (StreamRequest) obj;
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userAgent, other.userAgent)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.headers, other.headers)) {
            return false;
        }
        // split is compared by reference, unlike the other three fields, which go through
        // areEqual.
        if (this.split == other.split) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Uses the same field order as equals: url, userAgent, headers, split.
        return this.split.hashCode() + ((this.headers.hashCode() + Strings.hashString(this.url.hashCode() * 31, 31, this.userAgent)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("StreamRequest(url=");
        Strings.appendFields(sb, this.url, ", userAgent=", this.userAgent, ", headers=");
        sb.append(this.headers);
        sb.append(", split=");
        sb.append(this.split);
        sb.append(")");
        return sb.toString();
    }
}

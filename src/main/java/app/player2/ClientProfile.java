/*
 * Immutable value holding a user agent, format, label and header map, compared, hashed and printed
 * by all four.
 */
package app.player2;

import app.stream.Strings;
import kotlin.collections.MapsKt;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class ClientProfile {
    public final String format;
    public final Map headers;
    public final String label;
    public final String userAgent;

    public ClientProfile(String userAgent, String format, String label, Map map, int i) {
        Map headerMap = map;
        // Bit 8 of the last argument selects the default: when it is set, the passed map is
        // ignored and an empty one is used, so a flag of 8 always yields no headers.
        if ((i & 8) != 0) {
            headerMap = MapsKt.emptyMap();
        }
        Intrinsics.checkNotNullParameter(format, "format");
        Intrinsics.checkNotNullParameter(label, "label");
        // userAgent alone may be null, and equals and hashCode allow for that; headers is
        // dereferenced directly in both, so it must be non-null.
        this.userAgent = userAgent;
        this.format = format;
        this.label = label;
        this.headers = headerMap;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ClientProfile) {
            ClientProfile other = (ClientProfile) obj;
            if (Intrinsics.areEqual(this.userAgent, other.userAgent) && Intrinsics.areEqual(this.format, other.format) && Intrinsics.areEqual(this.label, other.label)) {
                if (this.headers.equals(other.headers)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int hashCode() {
        String str = this.userAgent;
        // The constant false term matches the fixed ipv6=false that toString prints; it is the
        // same for every instance, so equal profiles still hash alike.
        return Boolean.hashCode(false) + ((this.headers.hashCode() + Strings.hashString(Strings.hashString((str == null ? 0 : str.hashCode()) * 31, 31, this.format), 31, this.label)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Profile(userAgent=");
        Strings.appendFields(sb, this.userAgent, ", format=", this.format, ", label=");
        sb.append(this.label);
        sb.append(", headers=");
        sb.append(this.headers);
        sb.append(", ipv6=false)");
        return sb.toString();
    }
}

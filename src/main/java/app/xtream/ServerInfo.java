/*
 * Immutable record of the server part of a sign-in answer: timezone, the server's current
 * timestamp, URL, port and protocol. Every field may be null and none is checked. equals treats
 * null as equal to null, and hashCode counts null as 0, so an instance with all fields null hashes
 * to 0.
 */
package app.xtream;

import app.stream.Strings;

import kotlin.jvm.internal.Intrinsics;

public final class ServerInfo {
    public final String timezone;
    public final Long timestampNow;
    public final String url;
    /**
     * Kept as text, as given, rather than parsed into a number.
     */
    public final String port;
    public final String protocol;

    public ServerInfo(String timezone, Long timestampNow, String url, String port, String protocol) {
        this.timezone = timezone;
        this.timestampNow = timestampNow;
        this.url = url;
        this.port = port;
        this.protocol = protocol;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServerInfo)) {
            return false;
        }
        ServerInfo serverInfo = (ServerInfo) other;
        if (!Intrinsics.areEqual(this.timezone, serverInfo.timezone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.timestampNow, serverInfo.timestampNow)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, serverInfo.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.port, serverInfo.port)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.protocol, serverInfo.protocol)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.timezone;
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        Long l = this.timestampNow;
        int iHashCode2 = (iHashCode + (l == null ? 0 : l.hashCode())) * 31;
        String str2 = this.url;
        int iHashCode3 = (iHashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.port;
        int iHashCode4 = (iHashCode3 + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.protocol;
        return iHashCode4 + (str4 != null ? str4.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("XServerInfo(timezone=");
        sb.append(this.timezone);
        sb.append(", timestampNow=");
        sb.append(this.timestampNow);
        sb.append(", url=");
        Strings.appendAll(sb, this.url, ", port=", this.port, ", protocol=");
        return Strings.appendAndBuild(sb, this.protocol, ")");
    }
}

/*
 * Holds a login split into a server address and optional username and password. Only server must
 * be non-null; the other two may be null. equals and hashCode treat null consistently, with null
 * matching null and hashing to 0.
 */
package app.xtream;

import kotlin.jvm.internal.Intrinsics;

public final class ParsedLogin {
    public final String server;
    public final String username;
    public final String password;

    public ParsedLogin(String server, String username, String password) {
        Intrinsics.checkNotNullParameter(server, "server");
        this.server = server;
        this.username = username;
        this.password = password;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParsedLogin)) {
            return false;
        }
        ParsedLogin parsedLogin = (ParsedLogin) other;
        if (!Intrinsics.areEqual(this.server, parsedLogin.server)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, parsedLogin.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, parsedLogin.password)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = this.server.hashCode() * 31;
        String str = this.username;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.password;
        return iHashCode2 + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ParsedLogin(server=" + this.server + ", username=" + this.username + ", password=" + this.password + ")";
    }
}

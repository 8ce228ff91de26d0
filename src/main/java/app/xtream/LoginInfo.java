/*
 * Immutable pair of the account part (UserInfo) and the server part (ServerInfo) of one sign-in
 * answer. getStatus returns the account part. Neither field is checked for null, but hashCode
 * calls hashCode on both, so both must be set before an instance is hashed.
 */
package app.xtream;

import kotlin.jvm.internal.Intrinsics;

public final class LoginInfo {
    public final UserInfo user;
    public final ServerInfo server;

    public LoginInfo(UserInfo user, ServerInfo server) {
        this.user = user;
        this.server = server;
    }

    /** The account's state in the answer (its user_info), read as the status of the sign-in. */
    public UserInfo getStatus() {
        return user;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoginInfo)) {
            return false;
        }
        LoginInfo loginInfo = (LoginInfo) other;
        if (!Intrinsics.areEqual(this.user, loginInfo.user)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.server, loginInfo.server)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // user's hash times 31, plus server's hash.
        return this.server.hashCode() + (this.user.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "XLogin(user=" + this.user + ", server=" + this.server + ")";
    }
}

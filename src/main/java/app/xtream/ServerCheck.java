/*
 * Immutable result of checking one server: the server's index in its list, its host, a CheckKind
 * outcome, the sign-in answer if one was parsed, and a problem text. host and problem must be
 * non-null; login may be null. kind is not checked, but hashCode calls kind.hashCode(), so kind
 * must be set before an instance is hashed.
 */
package app.xtream;

import app.stream.Strings;

import kotlin.jvm.internal.Intrinsics;

/** One server and the outcome of checking it. */
public final class ServerCheck {
    public final int index;
    public final String host;
    /**
     * Compared with != in equals, which is exact for enum constants.
     */
    public final CheckKind kind;
    /**
     * May be null; equals treats null as equal to null and hashCode counts it as 0.
     */
    public final LoginInfo login;
    public final String problem;

    public ServerCheck(int index, String host, CheckKind kind, LoginInfo login, String problem) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(problem, "problem");
        this.index = index;
        this.host = host;
        this.kind = kind;
        this.login = login;
        this.problem = problem;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServerCheck)) {
            return false;
        }
        ServerCheck serverCheck = (ServerCheck) other;
        if (this.index != serverCheck.index) {
            return false;
        }
        if (!Intrinsics.areEqual(this.host, serverCheck.host)) {
            return false;
        }
        if (this.kind != serverCheck.kind) {
            return false;
        }
        if (!Intrinsics.areEqual(this.login, serverCheck.login)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.problem, serverCheck.problem)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = Integer.hashCode(this.index) * 31;
        String str = this.host;
        int iHashCode2 = (this.kind.hashCode() + Strings.mixHash(iHashCode, 31, str)) * 31;
        LoginInfo loginInfo = this.login;
        return this.problem.hashCode() + ((iHashCode2 + (loginInfo == null ? 0 : loginInfo.hashCode())) * 31);
    }

    @Override
    public String toString() {
        return "ServerCheck(index=" + this.index + ", host=" + this.host + ", kind=" + this.kind + ", login=" + this.login + ", problem=" + this.problem + ")";
    }
}

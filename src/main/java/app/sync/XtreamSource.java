/*
 * Load outcome wrapping a non-null Xtream account; equality, hashing and the string form all
 * delegate to that account.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

import app.xtream.Account;

/** Result of loading an Xtream account. */
public final class XtreamSource extends LoadOutcome {
    public final Account account;

    public XtreamSource(Account account) {
        // Rejecting null at construction lets hashCode call account.hashCode without a null check.
        Intrinsics.checkNotNullParameter(account, "account");
        this.account = account;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof XtreamSource)) {
            return false;
        }
        // Two outcomes are equal whenever their accounts are equal by the account's own equals.
        if (!Intrinsics.areEqual(this.account, ((XtreamSource) other).account)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.account.hashCode();
    }

    @Override
    public final String toString() {
        return "Xtream(account=" + this.account + ")";
    }
}

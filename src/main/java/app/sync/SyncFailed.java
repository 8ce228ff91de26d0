/*
 * Failed sync state carrying a non-null message; equality, hashing and the string form derive from
 * the message alone.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

import app.stream.Strings;

/** The refresh failed, with its message. */
public final class SyncFailed extends SyncState {
    public final String message;

    public SyncFailed(String message) {
        // Rejecting null here is what lets hashCode call message.hashCode without a null check.
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyncFailed)) {
            return false;
        }
        // areEqual compares the messages by content, not by reference.
        if (!Intrinsics.areEqual(this.message, ((SyncFailed) other).message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return Strings.concat("Failed(message=", this.message, ")");
    }
}

/*
 * Stop state that carries a non-null failure message, which the constructor checks. Two instances
 * are equal when their messages are equal, and the hash is the message's hash. toString passes the
 * prefix, the message and the closing bracket to Strings.concat.
 */
package app.player2;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class FailedState extends StopState {

    public final String message;

    public FailedState(String message) {
        super();
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedState)) {
            return false;
        }
        FailedState other = (FailedState) obj;
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.message.hashCode();
    }

    public String toString() {
        return Strings.concat("Failed(message=", this.message, ")");
    }
}

/*
 * Running sync state holding what is being done, a detail text, and a step count out of a total;
 * equality, hashing and the string form cover all four fields.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

import app.stream.Strings;

/** A refresh in progress: what it is doing, a detail, and its step out of the total steps. */
public final class SyncRunning extends SyncState {
    public final String detail;
    public final int step;
    public final int steps;
    public final String what;

    /**
     * The constructor takes step and steps first, while toString and equals handle what and detail
     * first, so argument order differs from display order.
     */
    public SyncRunning(int step, int steps, String what, String detail) {
        Intrinsics.checkNotNullParameter(what, "what");
        Intrinsics.checkNotNullParameter(detail, "detail");
        this.what = what;
        this.detail = detail;
        this.step = step;
        this.steps = steps;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyncRunning)) {
            return false;
        }
        // Strings are compared by content with areEqual; the two ints are compared directly.
        if (!Intrinsics.areEqual(this.what, ((SyncRunning) other).what)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.detail, ((SyncRunning) other).detail)) {
            return false;
        }
        if (this.step != ((SyncRunning) other).step) {
            return false;
        }
        if (this.steps != ((SyncRunning) other).steps) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds what, detail and step in turn through the Strings mixing helpers with multiplier
        // 31, then adds the hash of steps.
        return Strings.mixIntHash(this.step, Strings.mixHash(this.what.hashCode() * 31, 31, this.detail), 31) + Integer.hashCode(this.steps);
    }

    @Override
    public final String toString() {
        StringBuilder builder = Strings.builder("Running(what=", this.what, ", detail=", this.detail, ", step=");
        builder.append(this.step);
        builder.append(", steps=");
        builder.append(this.steps);
        builder.append(")");
        return builder.toString();
    }
}

/*
 * A value that describes a stream check: the problem found, a verdict text and the list of checks,
 * with equality, hashing and a text form over all three.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class Diagnosis {
    public final ArrayList checks;
    public final StreamProblem cause;
    public final String verdict;

    public Diagnosis(StreamProblem streamProblem, String str, ArrayList arrayList) {
        this.cause = streamProblem;
        this.verdict = str;
        this.checks = arrayList;
    }

    public final boolean equals(Object obj) {
        if (this ==obj) {
            return true;
        }
        if (!(obj instanceof Diagnosis)) {
            return false;
        }
        Diagnosis diagnosis = (Diagnosis) obj;
        // The cause is compared by reference, the verdict in a null-tolerant way, and the checks
        // element by element through ArrayList.equals.
        return this.cause ==diagnosis.cause && Intrinsics.areEqual(this.verdict, diagnosis.verdict) && this.checks.equals(diagnosis.checks);
   }

    public final int hashCode() {
        // The hash is the checks hash plus Strings.mixHash applied to the cause hash times 31 and
        // the verdict.
        return this.checks.hashCode() + app.stream.Strings.mixHash(this.cause.hashCode() * 31, 31, this.verdict);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Diagnosis(cause=");
        sb.append(this.cause);
        sb.append(", verdict=");
        sb.append(this.verdict);
        sb.append(", checks=");
        sb.append(this.checks);
        sb.append(")");
        return sb.toString();
    }
}

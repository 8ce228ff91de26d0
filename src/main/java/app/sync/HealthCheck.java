/*
 * Value type for one checked line, pairing a severity with a label and a detail text; equal field
 * values give equal objects.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

/** One line on the sheet. */
public final class HealthCheck {
    public final CheckSeverity state;
    public final String label;
    public final String detail;

    public HealthCheck(final CheckSeverity state, final String label, final String detail) { this.state = state; this.label = label; this.detail = detail; }

    /**
     * Severity is compared by identity, which is enough for enum constants, and label and detail
     * by null-safe equality.
     */
    @Override
    public boolean equals(final Object other) { return this == other || (other instanceof HealthCheck) && state == ((HealthCheck) other).state && Intrinsics.areEqual(label, ((HealthCheck) other).label) && Intrinsics.areEqual(detail, ((HealthCheck) other).detail); }

    @Override public int hashCode() { return ((state.hashCode() * 31 + label.hashCode()) * 31 + detail.hashCode()); }

    /**
     * The text form names the class Check, not HealthCheck.
     */
    @Override public String toString() { return "Check(state=" + state + ", label=" + label + ", detail=" + detail + ")"; }
}

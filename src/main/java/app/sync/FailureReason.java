/*
 * An ImportResult that carries a text reason for a failure.
 */
package app.sync;

public final class FailureReason extends ImportResult {
    public final String reason;
    public FailureReason(final String reason) { this.reason = reason; }
}

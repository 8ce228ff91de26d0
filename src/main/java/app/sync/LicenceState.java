/*
 * Holds an immutable licence status made of an access tier, a trial end value and optional key,
 * plan and problem strings, with value-based equals, hashCode and toString over all five fields.
 */
package app.sync;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class LicenceState {
    public final AccessTier access;

    public final String key;

    public final String plan;

    /**
     * key, plan and problem may be null; equals treats two nulls as equal, and hashCode counts a
     * null as 0.
     */
    public final String problem;
    public final long trialEnds;

    public LicenceState(AccessTier access, long trialEnds, String key, String plan, String problem) {
        this.access = access;
        this.trialEnds = trialEnds;
        this.key = key;
        this.plan = plan;
        this.problem = problem;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenceState)) {
            return false;
        }
        LicenceState licenceState = (LicenceState) obj;
        // Equal only when the tier is the same constant, trialEnds match exactly and the three
        // strings are equal or both null.
        return this.access == licenceState.access && this.trialEnds == licenceState.trialEnds && Intrinsics.areEqual(this.key, licenceState.key) && Intrinsics.areEqual(this.plan, licenceState.plan) && Intrinsics.areEqual(this.problem, licenceState.problem);
    }

    public final int hashCode() {
        // access must be non-null here because its hashCode is called directly; the remaining
        // fields are then folded in with multiply-by-31 chaining.
        int result = Strings.hashWith(this.access.hashCode() * 31, 31, this.trialEnds);
        int withKey = (result + (this.key == null ? 0 : this.key.hashCode())) * 31;
        int withPlan = (withKey + (this.plan == null ? 0 : this.plan.hashCode())) * 31;
        return withPlan + (this.problem != null ? this.problem.hashCode() : 0);
    }

    public final String toString() {
        // The label printed for the access field is "tier", not the field's name.
        StringBuilder sb = new StringBuilder("LicenceState(tier=");
        sb.append(this.access);
        sb.append(", trialEnds=");
        sb.append(this.trialEnds);
        sb.append(", key=");
        sb.append(this.key);
        sb.append(", plan=");
        sb.append(this.plan);
        sb.append(", problem=");
        return sb.append(this.problem).append(")").toString();
    }
}

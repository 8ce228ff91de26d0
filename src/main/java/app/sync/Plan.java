/*
 * A value that pairs a device count with a price string, with equality, hashing and a Plan(...)
 * text form.
 */
package app.sync;

public final class Plan {
    public final int devices;
    public final String price;

    public Plan(int devices, String price) {
        this.devices = devices;
        this.price = price;
    }

    public final boolean equals(Object other) {
        if (this ==other) {
            return true;
        }
        if (!(other instanceof Plan)) {
            return false;
        }
        Plan plan = (Plan) other;
        // Device counts are compared first, so plans with different counts are unequal without
        // checking the price.
        if (this.devices != plan.devices) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.price, plan.price);
    }

    public final int hashCode() {
        // For example, 2 devices contribute 62, and the price hash is added to that.
        return this.price.hashCode() + (Integer.hashCode(this.devices) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Plan(devices=");
        sb.append(this.devices);
        sb.append(", price=");
        sb.append(this.price);
        sb.append(")");
        return sb.toString();
    }
}

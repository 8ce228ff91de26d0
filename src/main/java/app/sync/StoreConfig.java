/*
 * A value that holds a store id, a product id, a list of plans and a buying flag, with equality,
 * hashing and a text form; the text form begins with "Config(" rather than the class name.
 */
package app.sync;

import java.util.List;

public final class StoreConfig {
    public final boolean buying;
    public final List plans;
    public final long productId;
    public final long storeId;

    public StoreConfig(long j, long j2, List list, boolean z) {
        this.storeId = j;
        this.productId = j2;
        this.plans = list;
        this.buying = z;
    }

    public final boolean equals(Object obj) {
        if (this ==obj) {
            return true;
        }
        if (!(obj instanceof StoreConfig)) {
            return false;
        }
        StoreConfig storeConfig = (StoreConfig) obj;
        // Ids are compared as numbers and the plan lists through their own equals, so two lists
        // holding the same plans in the same order match.
        return this.storeId == storeConfig.storeId && this.productId == storeConfig.productId && kotlin.jvm.internal.Intrinsics.areEqual(this.plans, storeConfig.plans) && this.buying == storeConfig.buying;
   }

    public final int hashCode() {
        // Folds storeId, then productId through Strings.mixLong, then the plans, multiplying by 31
        // at each step, and finally adds the flag's hash.
        return Boolean.hashCode(this.buying) + ((this.plans.hashCode() + app.stream.Strings.mixLong(Long.hashCode(this.storeId) * 31, 31, this.productId)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Config(storeId=");
        sb.append(this.storeId);
        sb.append(", productId=");
        sb.append(this.productId);
        sb.append(", plans=");
        sb.append(this.plans);
        sb.append(", buying=");
        sb.append(this.buying);
        sb.append(")");
        return sb.toString();
    }
}

/*
 * An immutable value for one category of one account: id, merge key hkey, name, count and account
 * acc. CatalogMergeTask's filter reads acc and hkey, and equals, hashCode and toString cover all
 * five fields.
 */
package app.catalog;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class CategorySummary {
    public final long id;
    public final String hkey;
    public final String name;
    public final int count;
    public final long acc;

    public CategorySummary(long id, String mergeKey, String name, int count, long acc) {
        this.id = id;
        this.hkey = mergeKey;
        this.name = name;
        this.count = count;
        this.acc = acc;
    }

    /** The account the category belongs to (acc). */
    public final long getAccountId() {
        return acc;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CategorySummary)) {
            return false;
        }
        CategorySummary catalog = (CategorySummary) obj;
        if (this.id != catalog.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hkey, catalog.hkey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, catalog.name)) {
            return false;
        }
        if (this.count != catalog.count) {
            return false;
        }
        return this.acc == catalog.acc;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds id, hkey, name and count through the Strings helpers with multiplier 31 and then
        // adds acc's hash, so equal summaries hash alike.
        int a = Strings.hashInt(this.count, Strings.hashString(Strings.hashString(Long.hashCode(this.id) * 31, 31, this.hkey), 31, this.name), 31);
        return Long.hashCode(this.acc) + a;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Category(id=" + this.id + ", hkey=" + this.hkey + ", name=" + this.name + ", count=" + this.count + ", acc=" + this.acc + ")";
    }
}

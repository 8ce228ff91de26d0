/*
 * Immutable group value of id, name and count whose equals and hashCode use all three fields;
 * toString labels it MyGroup.
 */
package app.storage;

import app.stream.Strings;

public final class GroupRecord {

    public final long id;

    public final String name;

    public final int count;

    public GroupRecord(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupRecord)) {
            return false;
        }
        GroupRecord groupRecord = (GroupRecord) obj;
        return this.id == groupRecord.id && kotlin.jvm.internal.Intrinsics.areEqual(this.name, groupRecord.name) && this.count == groupRecord.count;
    }

    public final int hashCode() {
        // Folds the id's hash with the name through Strings.mixString, then adds the count's hash,
        // so it covers the same fields equals compares.
        return Integer.hashCode(this.count) + Strings.mixString(Long.hashCode(this.id) * 31, 31, this.name);
    }

    public final String toString() {
        return "MyGroup(id=" + this.id + ", name=" + this.name + ", count=" + this.count + ")";
    }
}

/*
 * Immutable category: an id and a name, both required non-null. Equality holds when both strings
 * match, and the hash is id's hash times 31 plus name's hash.
 */
package app.xtream;

import kotlin.jvm.internal.Intrinsics;

public final class Category {
    public final String id;
    public final String name;

    public Category(String id, String name) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Category)) {
            return false;
        }
        Category category = (Category) other;
        if (!Intrinsics.areEqual(this.id, category.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, category.name)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode() + (this.id.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "XCategory(id=" + this.id + ", name=" + this.name + ")";
    }
}

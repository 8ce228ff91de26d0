package app.vod;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable category entry with an id, display name, integer count and the key used to hide it.
 * name and hideKey are checked for null in the constructor. hashCode calls id.hashCode() directly,
 * so id must not be null either. equals compares all four fields.
 */
public final class VodCategory {
    public final int count;
    /**
     * VodRepository.listCategoryIds matches this value against the caller's set of hidden keys.
     */
    public final String hideKey;
    public final String id;
    public final String name;

    /**
     * The parameter order (count, id, name, hideKey) differs from the order used by equals and
     * toString.
     */
    public VodCategory(int count, String id, String name, String hideKey) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(hideKey, "hideKey");
        this.id = id;
        this.name = name;
        this.count = count;
        this.hideKey = hideKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VodCategory)) {
            return false;
        }
        VodCategory vodCategory = (VodCategory) other;
        if (!Intrinsics.areEqual(this.id, vodCategory.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, vodCategory.name)) {
            return false;
        }
        if (this.count != vodCategory.count) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hideKey, vodCategory.hideKey)) {
            return false;
        }
        return true;
    }

    /**
     * Starts from id.hashCode() * 31, then mixes in name and count, and adds hideKey's hash last
     * without a multiplier.
     */
    @Override
    public final int hashCode() {
        int nameHash = Strings.mixString(this.id.hashCode() * 31, 31, this.name);
        int countHash = Strings.mixInt(this.count, nameHash, 31);
        return this.hideKey.hashCode() + countHash;
    }

    @Override
    public final String toString() {
        StringBuilder beginToString = Strings.beginToString("VodCategory(id=", this.id, ", name=", this.name, ", count=");
        beginToString.append(this.count);
        beginToString.append(", hideKey=");
        beginToString.append(this.hideKey);
        beginToString.append(")");
        return beginToString.toString();
    }
}

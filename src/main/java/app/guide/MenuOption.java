/*
 * Immutable menu entry: an id, a display label, a value shown after the label, an arbitrary
 * payload and an optional icon. OptionBar renders these as chips, and the select handlers branch
 * on optionId. Equality and hashing cover all five fields, and id holds the same string as
 * optionId for callers that read either name.
 */
package app.guide;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class MenuOption {
    public final String label;
    public final Object payload;
    public final String optionId;
    public final String value;
    public final IconType icon;
    /** The option's id (optionId) under the name the channel menu reads. */
    public final String id;

    /**
     * Bits in i replace arguments with defaults: 4 makes value "", 8 makes payload null and 16
     * makes icon null, whatever was passed.
     */
    public MenuOption(String str, String str2, String str3, Object obj, IconType iconType, int i) {
        String str4 = (i & 4) != 0 ? "" : str3;
        obj = (i & 8) != 0 ? null : obj;
        iconType = (i & 16) != 0 ? null : iconType;
        // The null checks run after defaulting, so a null value only throws when bit 4 is clear.
        Intrinsics.checkNotNullParameter(str, "id");
        Intrinsics.checkNotNullParameter(str2, "label");
        Intrinsics.checkNotNullParameter(str4, "value");
        this.optionId = str;
        this.label = str2;
        this.value = str4;
        this.payload = obj;
        this.icon = iconType;
        this.id = str;
    }

    /** Only id and label, the others at their defaults (Kotlin callers' short form). */
    public MenuOption(String id, String label) {
        // 28 is 4 + 8 + 16, so the three null arguments become value "", a null payload and a null
        // icon.
        this(id, label, null, null, null, 28);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MenuOption)) return false;
        MenuOption menuOption = (MenuOption) other;
        // areEqual handles nulls, so two options with null payloads compare equal on that field.
        if (!Intrinsics.areEqual(this.optionId, menuOption.optionId)) return false;
        if (!Intrinsics.areEqual(this.label, menuOption.label)) return false;
        if (!Intrinsics.areEqual(this.value, menuOption.value)) return false;
        if (!Intrinsics.areEqual(this.payload, menuOption.payload)) return false;
        // Icons are compared by reference; two null icons count as equal.
        return this.icon == menuOption.icon;
    }

    @Override
    public final int hashCode() {
        int c = Strings.mixHash(Strings.mixHash(this.optionId.hashCode() * 31, 31, this.label), 31, this.value);
        Object obj = this.payload;
        // A null payload or icon adds 0, so options that differ only by a missing payload or icon
        // can share a hash.
        int hashCode = (c + (obj == null ? 0 : obj.hashCode())) * 31;
        IconType iconType = this.icon;
        return hashCode + (iconType != null ? iconType.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = Strings.builderOf("MenuOption(id=", this.optionId, ", label=", this.label, ", value=");
        builder.append(this.value);
        builder.append(", payload=");
        builder.append(this.payload);
        builder.append(", icon=");
        builder.append(this.icon);
        builder.append(")");
        return builder.toString();
    }

    public final String getId() {
        return this.optionId;
    }

    /** An option with no icon. */
    public MenuOption(String id, String label, String value, Object payload) {
        // 16 sets only the icon bit, so value and payload are kept as given and value must not be
        // null.
        this(id, label, value, payload, null, 16);
    }
}

/*
 * Immutable channel entry: a required id, a list of names and an optional icon, with value
 * equality over all three fields. The constructor rejects a null id through Intrinsics; names is
 * not checked, yet equals and hashCode call methods on it, so it must be non-null.
 */
package app.epg;

import kotlin.jvm.internal.Intrinsics;
import app.stream.Strings;

import java.util.ArrayList;

public final class XmltvChannel {
    public final String id;
    public final ArrayList names;
    public final String icon;

    public XmltvChannel(String id, ArrayList names, String icon) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.names = names;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XmltvChannel)) {
            return false;
        }
        XmltvChannel xmltvChannel = (XmltvChannel) obj;
        // id and icon use null-safe comparison; names relies on ArrayList.equals, which compares
        // elements in order.
        if (Intrinsics.areEqual(this.id, xmltvChannel.id) && this.names.equals(xmltvChannel.names) && Intrinsics.areEqual(this.icon, xmltvChannel.icon)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier scheme as the other models: id, then names, then icon with null
        // counting as 0.
        int hash = (this.names.hashCode() + (this.id.hashCode() * 31)) * 31;
        String icon = this.icon;
        return hash + (icon == null ? 0 : icon.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("XmltvChannel(id=");
        builder.append(this.id);
        builder.append(", names=");
        builder.append(this.names);
        builder.append(", icon=");
        return Strings.appendAndBuild(builder, this.icon, ")");
    }
}

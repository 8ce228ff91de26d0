/*
 * Immutable programme entry tied to a channel id, holding start and stop longs plus optional
 * title, subtitle, desc, category and episode strings. Equality, hashing and toString cover the
 * same eight fields in the same order, so two instances are equal only when every field matches.
 * Only channel is required; the constructor throws through Intrinsics when it is null.
 */
package app.epg;

import kotlin.jvm.internal.Intrinsics;
import app.stream.Strings;

public final class XmltvProgramme {
    public final String channel;
    public final long start;
    public final long stop;
    public final String title;
    public final String subtitle;
    public final String desc;
    public final String category;
    public final String episode;

    public XmltvProgramme(String channel, long start, long stop, String title, String subtitle, String desc, String category, String episode) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
        this.start = start;
        this.stop = stop;
        this.title = title;
        this.subtitle = subtitle;
        this.desc = desc;
        this.category = category;
        this.episode = episode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XmltvProgramme)) {
            return false;
        }
        XmltvProgramme xmltvProgramme = (XmltvProgramme) obj;
        if (!Intrinsics.areEqual(this.channel, xmltvProgramme.channel)) {
            return false;
        }
        if (this.start != xmltvProgramme.start) {
            return false;
        }
        if (this.stop != xmltvProgramme.stop) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, xmltvProgramme.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subtitle, xmltvProgramme.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.desc, xmltvProgramme.desc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.category, xmltvProgramme.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.episode, xmltvProgramme.episode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // channel is known non-null, so its hash is used directly; start, stop and title are
        // folded by the Strings helpers, and each later string adds 0 when null before the next
        // multiply by 31.
        int hash = Strings.hashWithString(Strings.hashWithLong(Strings.hashWithLong(this.channel.hashCode() * 31, 31, this.start), 31, this.stop), 31, this.title);
        String subtitle = this.subtitle;
        int hash2 = (hash + (subtitle == null ? 0 : subtitle.hashCode())) * 31;
        String desc = this.desc;
        int hash3 = (hash2 + (desc == null ? 0 : desc.hashCode())) * 31;
        String category = this.category;
        int hash4 = (hash3 + (category == null ? 0 : category.hashCode())) * 31;
        String episode = this.episode;
        return hash4 + (episode != null ? episode.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("XmltvProgramme(channel=");
        builder.append(this.channel);
        builder.append(", start=");
        builder.append(this.start);
        builder.append(", stop=");
        builder.append(this.stop);
        builder.append(", title=");
        // The arguments alternate so each label precedes its value across calls: ", title=" is
        // added just above, and ", desc=" ends this call while its value starts the next one.
        Strings.appendAll(builder, this.title, ", subtitle=", this.subtitle, ", desc=");
        Strings.appendAll(builder, this.desc, ", category=", this.category, ", episode=");
        return Strings.appendAndBuild(builder, this.episode, ")");
    }
}

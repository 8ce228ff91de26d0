/*
 * Immutable value holding one programme's time span and text fields, with field-by-field equality,
 * a matching hash and a readable dump. Unlike XmltvProgramme it carries no channel id, and no
 * field is null-checked, so every string may be null.
 */
package app.epg;

import kotlin.jvm.internal.Intrinsics;
import app.stream.Strings;

public final class ProgrammeDetails {
    /**
     * start and stop are plain longs; nothing here checks that stop follows start or fixes their
     * unit.
     */
    public final long start;
    public final long stop;
    public final String title;
    public final String subtitle;
    public final String desc;
    public final String category;
    public final String episode;

    public ProgrammeDetails(long start, long stop, String title, String subtitle, String desc, String category, String episode) {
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
        if (!(obj instanceof ProgrammeDetails)) {
            return false;
        }
        ProgrammeDetails programmeDetails = (ProgrammeDetails) obj;
        if (this.start != programmeDetails.start) {
            return false;
        }
        if (this.stop != programmeDetails.stop) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, programmeDetails.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subtitle, programmeDetails.subtitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.desc, programmeDetails.desc)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.category, programmeDetails.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.episode, programmeDetails.episode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds start, stop and title through the Strings helpers with multiplier 31, then adds
        // the remaining strings one by one, a null counting as 0, multiplying by 31 between
        // fields, so equal objects give equal hashes.
        int hash = Strings.hashWithString(Strings.hashWithLong(Long.hashCode(this.start) * 31, 31, this.stop), 31, this.title);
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
        StringBuilder builder = new StringBuilder("ProgrammeDetails(start=");
        builder.append(this.start);
        builder.append(", stop=");
        builder.append(this.stop);
        builder.append(", title=");
        builder.append(this.title);
        // Label and value pairs go to Strings.appendAll two at a time, keeping the constructor's
        // field order.
        Strings.appendAll(builder, ", subtitle=", this.subtitle, ", desc=", this.desc);
        Strings.appendAll(builder, ", category=", this.category, ", episode=", this.episode);
        return builder.append(")").toString();
    }
}

/*
 * Immutable value holding one channel's check outcome. Equality and hashing cover all six fields,
 * so two reports match only when the channel, link count, three flags and reasons list are all
 * equal.
 */
package app.sync;

import java.util.List;

/**
 * Per-channel findings: links tried, whether the channel was refused or broken, picture
 * problems and the reasons found.
 */
public final class ChannelReport {

    public final String channel;
    public final int linksTried;
    public final boolean refused;
    public final boolean broken;
    public final boolean pictureProblems;
    /**
     * The list is stored exactly as passed, with no copy, and its own equals and hashCode decide
     * those of the report.
     */
    public final List reasons;

    public ChannelReport(
            final String channel,
            final int linksTried,
            final boolean refused,
            final boolean broken,
            final boolean pictureProblems,
            final List reasons) {
        super();
        this.channel = channel;
        this.linksTried = linksTried;
        this.refused = refused;
        this.broken = broken;
        this.pictureProblems = pictureProblems;
        this.reasons = reasons;
    }

    @Override public boolean equals(final Object other) {
        // Each comparison casts afresh instead of binding a local. The bracket grouping does not
        // change the result, which is a plain AND of every field comparison after the type check.
        return this == other ||
                (other != null && other instanceof ChannelReport)
                        && (this.channel.equals(((ChannelReport) other).channel)
                        && this.linksTried == ((ChannelReport) other).linksTried
                        && this.refused == ((ChannelReport) other).refused)
                        && (this.broken == ((ChannelReport) other).broken
                        && this.pictureProblems == ((ChannelReport) other).pictureProblems
                        && this.reasons.equals(((ChannelReport) other).reasons));
    }

    @Override public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so reports that are equal
        // under equals give equal hashes.
        return ((((this.channel.hashCode() * 31
                + this.linksTried) * 31
                + Boolean.hashCode(this.refused)) * 31
                + Boolean.hashCode(this.broken)) * 31
                + Boolean.hashCode(this.pictureProblems)) * 31
                + this.reasons.hashCode();
    }

    @Override public String toString() {
        return "ChannelReport(channel=" + this.channel + ", linksTried=" + this.linksTried + ", refused=" + this.refused
                + ", broken=" + this.broken + ", pictureProblems=" + this.pictureProblems + ", reasons=" + this.reasons + ")";
    }
}

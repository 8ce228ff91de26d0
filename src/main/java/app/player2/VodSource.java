/*
 * Immutable description of one title for VodPlayer: its key, labels, artwork, either a catch-up
 * recording or a URL builder, series position, runtime hint and an accuracy value. VodPlayer reads
 * key to decide whether progress is saved, catchup to choose a timeshift URL over urlBuilder, and
 * durationHintMs as the last fallback for length. The constructor applies defaults chosen by mask
 * bits. equals, hashCode and toString cover every field.
 */
package app.player2;

// A title to play; [urlBuilder] builds its URL from a server base and the account.
public final class VodSource {
    /**
     * When null, VodPlayer.saveProgress stores nothing for this title.
     */
    public final String key;
    public final String title;
    public final String subtitle;
    public final String image;
    /**
     * Called with the server base and the account only when catchup is null. When both are null,
     * the title is not opened.
     */
    public final kotlin.jvm.functions.Function2 urlBuilder;
    /**
     * When set, VodPlayer builds a timeshift URL from it and ignores both urlBuilder and the start
     * position.
     */
    public final Catchup catchup;
    public final Long seriesId;
    public final Integer season;
    public final Integer episode;
    // Runtime hint in ms; 0 when unknown.
    public final long durationHintMs;
    public final long accuracy;

    /**
     * Each set mask bit replaces one argument with its default. Bits 16, 32, 64, 128 and 256 null
     * urlBuilder, catchup, seriesId, season and episode, and bit 512 zeroes durationHintMs; mask
     * 48, for example, drops both urlBuilder and catchup.
     */
    public VodSource(String key, String title, String subtitle, String image, kotlin.jvm.functions.Function2 urlBuilder, Catchup catchup, Long seriesId, Integer season, Integer episode, long durationHintMs, long accuracy, int mask) {
        // Only subtitle is null-checked; the other references may be null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        urlBuilder = (mask & 16) != 0 ? null : urlBuilder;
        catchup = (mask & 32) != 0 ? null : catchup;
        seriesId = (mask & 64) != 0 ? null : seriesId;
        season = (mask & 128) != 0 ? null : season;
        // Same rule as the lines above, written with the test inverted.
        episode = (mask & 256) == 0 ? episode : null;
        durationHintMs = (mask & 512) != 0 ? 0 : durationHintMs;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.image = image;
        this.urlBuilder = urlBuilder;
        this.catchup = catchup;
        this.seriesId = seriesId;
        this.season = season;
        this.episode = episode;
        this.durationHintMs = durationHintMs;
        this.accuracy = accuracy;
    }

    @Override
    public final boolean equals(Object other) {
            if (this == other) {
                    return true;
                }
            if (!(other instanceof VodSource)) {
                    return false;
                }
            VodSource that = (VodSource) other;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.key, that.key)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, that.title)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.subtitle, that.subtitle)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.image, that.image)) {
                    return false;
                }
            // A function object that does not override equals compares by identity, so two sources
            // with separate builders differ even if the builders make the same URL.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.urlBuilder, that.urlBuilder)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.catchup, that.catchup)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.seriesId, that.seriesId)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.season, that.season)) {
                    return false;
                }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.episode, that.episode)) {
                    return false;
                }
            // The two longs are compared directly. Every other field goes through areEqual, which
            // treats two nulls as equal.
            if (this.durationHintMs != that.durationHintMs) {
                    return false;
                }
            if (this.accuracy != that.accuracy) {
                    return false;
                }
            return true;
        }

    @Override
    public final int hashCode() {
            Object keyObj = this.key;
            // Folds the fields in the order equals compares them, with 31 as the multiplier and
            // null references counting 0. Each Strings helper takes the running value, 31 and the
            // next field.
            int result = app.stream.Strings.hashString((keyObj != null ? keyObj.hashCode() : 0) * 31, 31, this.title);
            result = app.stream.Strings.hashString(result, 31, this.subtitle);
            String imageObj = this.image;
            result = (result + (imageObj != null ? imageObj.hashCode() : 0)) * 31;
            Object urlObj = this.urlBuilder;
            result = (result + (urlObj != null ? urlObj.hashCode() : 0)) * 31;
            Object catchupObj = this.catchup;
            result = (result + (catchupObj != null ? catchupObj.hashCode() : 0)) * 31;
            Object seriesObj = this.seriesId;
            result = (result + (seriesObj != null ? seriesObj.hashCode() : 0)) * 31;
            Object seasonObj = this.season;
            result = (result + (seasonObj != null ? seasonObj.hashCode() : 0)) * 31;
            Object episodeObj = this.episode;
            result = app.stream.Strings.hashLong((result + (episodeObj != null ? episodeObj.hashCode() : 0)) * 31, 31, this.durationHintMs);
            // accuracy is added last, without a further multiply.
            return Long.hashCode(this.accuracy) + result;
        }

    @Override
    public final String toString() {
            StringBuilder sb = new StringBuilder("VodSource(key=");
            sb.append(this.key);
            sb.append(", title=");
            sb.append(this.title);
            sb.append(", subtitle=");
            app.stream.Strings.appendFields(sb, this.subtitle, ", image=", this.image, ", url=");
            sb.append(this.urlBuilder);
            sb.append(", catchup=");
            sb.append(this.catchup);
            sb.append(", seriesId=");
            sb.append(this.seriesId);
            sb.append(", season=");
            sb.append(this.season);
            sb.append(", episode=");
            sb.append(this.episode);
            sb.append(", durationHintMs=");
            sb.append(this.durationHintMs);
            // accuracy is printed under the label acc.
            sb.append(", acc=");
            sb.append(this.accuracy);
            sb.append(")");
            return sb.toString();
        }
}

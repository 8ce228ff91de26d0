/*
 * Immutable saved position of one playback item, identified by key, with optional title, image,
 * series, season and episode. isFinished and fraction derive state from position and duration.
 * equals and hashCode cover all ten fields.
 */
package app.storage;

import app.stream.Strings;

public final class PlaybackProgress {

    public final String key;

    public final long position;

    public final long duration;

    public final long updated;

    public final String title;

    public final String image;

    public final Long seriesId;

    public final Integer season;

    public final Integer episode;

    public final long acc;

    public PlaybackProgress(String key, long position, long duration, long updated, String title, String image, Long seriesId, Integer season, Integer episode, long acc) {
        // A null key throws here, so key is never null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
        this.position = position;
        this.duration = duration;
        this.updated = updated;
        this.title = title;
        this.image = image;
        this.seriesId = seriesId;
        this.season = season;
        this.episode = episode;
        this.acc = acc;
    }

    // Finished when past 95% of the duration or less than three minutes remain
    public final boolean isFinished() {
        long duration = this.duration;
        // A non-positive duration is never finished. With duration 1,000,000 the 95% limit is
        // 950,000, but the remaining-time rule already holds above 820,000. So the three-minute
        // rule decides on items up to 3,600,000, and the 95% rule decides on longer ones.
        return duration > 0 && (this.position > ((long) (((double) duration) * 0.95d)) || duration - this.position < 180000);
    }

    public final float fraction() {
        long duration = this.duration;
        float fraction = 0.0f;
        // Zero or negative duration yields 0. A position past the duration or below zero is held
        // to 1 or 0, so 1,200 of 1,000 gives 1.
        if (duration > 0) {
            fraction = kotlin.ranges.RangesKt.coerceIn(((float) this.position) / ((float) duration), 0.0f, 1.0f);
        }
        return fraction;
    }

    public final float getFraction() {
        return fraction();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackProgress)) {
            return false;
        }
        PlaybackProgress playbackProgress = (PlaybackProgress) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.key, playbackProgress.key) && this.position == playbackProgress.position && this.duration == playbackProgress.duration && this.updated == playbackProgress.updated && kotlin.jvm.internal.Intrinsics.areEqual(this.title, playbackProgress.title) && kotlin.jvm.internal.Intrinsics.areEqual(this.image, playbackProgress.image) && kotlin.jvm.internal.Intrinsics.areEqual(this.seriesId, playbackProgress.seriesId) && kotlin.jvm.internal.Intrinsics.areEqual(this.season, playbackProgress.season) && kotlin.jvm.internal.Intrinsics.areEqual(this.episode, playbackProgress.episode) && this.acc == playbackProgress.acc;
    }

    public final int hashCode() {
        // Null image, seriesId, season and episode hash as 0, which matches equals treating two
        // nulls as equal.
        return Long.hashCode(this.acc) + ((((((((Strings.mixString(Strings.mixLong(Strings.mixLong(Strings.mixLong(this.key.hashCode() * 31, 31, this.position), 31, this.duration), 31, this.updated), 31, this.title) + (this.image == null ? 0 : this.image.hashCode())) * 31) + (this.seriesId == null ? 0 : this.seriesId.hashCode())) * 31) + (this.season == null ? 0 : this.season.hashCode())) * 31) + (this.episode == null ? 0 : this.episode.hashCode())) * 31);
    }

    public final String toString() {
        return "Progress(key=" + this.key + ", position=" + this.position + ", duration=" + this.duration + ", updated=" + this.updated + ", title=" + this.title
                + ", image=" + this.image + ", seriesId=" + this.seriesId + ", season=" + this.season + ", episode=" + this.episode + ", acc=" + this.acc + ")";
    }
}

/*
 * Browse item for a title the user can resume, wrapping a single PlaybackProgress record. The
 * subtitle joins the record's acc and key with "/", and TileAdapter hashes that subtitle to make
 * stable row ids, so two records with the same acc and key share an id.
 */
package app.guide;

import app.storage.PlaybackProgress;
import kotlin.jvm.internal.Intrinsics;

public final class ResumeItem extends MediaItem {
    public final PlaybackProgress progress;

    public ResumeItem(PlaybackProgress progress) {
        this.progress = progress;
    }

    @Override
    public final String getTitle() {
        return progress.title;
    }

    @Override
    public final String getSubtitle() {
        return progress.acc + "/" + progress.key;
    }

    @Override
    public final String getImageUrl() {
        return progress.image;
    }

    @Override
    public final String toString() {
        return "Resume(progress=" + progress + ")";
    }

    @Override
    public final int hashCode() {
        // Hash and equality both come only from progress, so two items are equal exactly when
        // their progress records are equal.
        return progress.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ResumeItem)) {
            return false;
        } else {
            ResumeItem other = (ResumeItem) o;
            return Intrinsics.areEqual(progress, other.progress);
        }
    }
}

// Stand-in for Media3 (androidx.media3.common.TrackSelectionOverride): play these tracks of a group.
package androidx.media3.common;

import java.util.Collections;
import java.util.List;

public final class TrackSelectionOverride {
    public final TrackGroup mediaTrackGroup;
    public final List<Integer> trackIndices;

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
        this(mediaTrackGroup, Collections.singletonList(trackIndex));
    }

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, List<Integer> trackIndices) {
        this.mediaTrackGroup = mediaTrackGroup;
        // Media3 copies the list and rejects indices outside the group; this stub wraps the
        // caller's list and checks nothing.
        this.trackIndices = Collections.unmodifiableList(trackIndices);
    }

    public int getType() {
        return mediaTrackGroup.type;
    }
}

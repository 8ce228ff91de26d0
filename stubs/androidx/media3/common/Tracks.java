// Stand-in for Media3 (androidx.media3.common.Tracks): the track groups a player offers.
package androidx.media3.common;

import com.google.common.collect.ImmutableList;
import java.util.List;

public final class Tracks {
    public static final Tracks EMPTY = new Tracks(ImmutableList.of());

    private final ImmutableList<Group> groups;

    public Tracks(List<Group> groups) {
        this.groups = ImmutableList.copyOf(groups);
    }

    public ImmutableList<Group> getGroups() {
        return groups;
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    public boolean containsType(int trackType) {
        for (Group g : groups) {
            if (g.getType() == trackType) return true;
        }
        return false;
    }

    public static final class Group {
        public final int length;
        private final TrackGroup group;
        private final boolean[] selected;

        public Group(TrackGroup group, boolean[] selected) {
            this.group = group;
            this.selected = selected.clone();
            this.length = group.length;
        }

        public TrackGroup getMediaTrackGroup() { return group; }
        public int getType() { return group.type; }
        public Format getTrackFormat(int trackIndex) { return group.getFormat(trackIndex); }
        public boolean isTrackSelected(int trackIndex) { return selected[trackIndex]; }
        /**
         * This is always true here; Media3 returns true only when a renderer handles the track's
         * format.
         */
        public boolean isTrackSupported(int trackIndex) { return true; }

        public boolean isSelected() {
            for (boolean s : selected) if (s) return true;
            return false;
        }
    }
}

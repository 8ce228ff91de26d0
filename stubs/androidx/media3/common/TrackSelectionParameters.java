// Stand-in for Media3 (androidx.media3.common.TrackSelectionParameters): which track types are
// off and which languages are preferred.
package androidx.media3.common;

import java.util.HashSet;
import java.util.Set;

public class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new Builder().build();

    public final Set<Integer> disabledTrackTypes;
    public final String preferredAudioLanguage;
    public final String preferredTextLanguage;

    protected TrackSelectionParameters(Builder b) {
        this.disabledTrackTypes = new HashSet<>(b.disabled);
        this.preferredAudioLanguage = b.audioLanguage;
        this.preferredTextLanguage = b.textLanguage;
    }

    public Builder buildUpon() {
        Builder b = new Builder();
        b.disabled.addAll(disabledTrackTypes);
        b.audioLanguage = preferredAudioLanguage;
        b.textLanguage = preferredTextLanguage;
        return b;
    }

    public static class Builder {
        final Set<Integer> disabled = new HashSet<>();
        String audioLanguage;
        String textLanguage;

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) this.disabled.add(trackType); else this.disabled.remove(trackType);
            return this;
        }

        /** This stand-in keeps no per-track overrides, so there is nothing of that type to clear. */
        public Builder clearOverridesOfType(int trackType) { return this; }

        public Builder setPreferredAudioLanguage(String language) { audioLanguage = language; return this; }
        public Builder setPreferredTextLanguage(String language) { textLanguage = language; return this; }
        public TrackSelectionParameters build() { return new TrackSelectionParameters(this); }
    }
}

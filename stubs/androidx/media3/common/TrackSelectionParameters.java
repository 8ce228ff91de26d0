// Stand-in for Media3 (androidx.media3.common.TrackSelectionParameters): which track types are
// off and which languages are preferred.
package androidx.media3.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new Builder().build();

    public final Set<Integer> disabledTrackTypes;
    public final String preferredAudioLanguage;
    public final String preferredTextLanguage;
    public final Map<TrackGroup, TrackSelectionOverride> overrides;

    protected TrackSelectionParameters(Builder b) {
        // The disabled types and overrides are held in mutable sets and maps here, while Media3
        // makes them immutable.
        this.disabledTrackTypes = new HashSet<>(b.disabled);
        this.preferredAudioLanguage = b.audioLanguage;
        this.preferredTextLanguage = b.textLanguage;
        this.overrides = new HashMap<>(b.overrides);
    }

    public Builder buildUpon() {
        Builder b = new Builder();
        b.disabled.addAll(disabledTrackTypes);
        b.audioLanguage = preferredAudioLanguage;
        b.textLanguage = preferredTextLanguage;
        b.overrides.putAll(overrides);
        return b;
    }

    public static class Builder {
        final Set<Integer> disabled = new HashSet<>();
        String audioLanguage;
        String textLanguage;
        final Map<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();

        public Builder setOverrideForType(TrackSelectionOverride override) {
            clearOverridesOfType(override.getType());
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            overrides.values().removeIf(o -> o.getType() == trackType);
            return this;
        }

        public Builder clearOverrides() {
            overrides.clear();
            return this;
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) this.disabled.add(trackType); else this.disabled.remove(trackType);
            return this;
        }

        /**
         * The language is kept exactly as given; Media3 normalizes the code and keeps a list of
         * preferred languages.
         */
        public Builder setPreferredAudioLanguage(String language) { audioLanguage = language; return this; }
        public Builder setPreferredTextLanguage(String language) { textLanguage = language; return this; }
        public TrackSelectionParameters build() { return new TrackSelectionParameters(this); }
    }
}

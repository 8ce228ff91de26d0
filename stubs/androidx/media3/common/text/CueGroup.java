// Stand-in for Media3 (androidx.media3.common.text.CueGroup): the cues shown at one time.
package androidx.media3.common.text;

import com.google.common.collect.ImmutableList;
import java.util.List;

public final class CueGroup {
    public static final CueGroup EMPTY_TIME_ZERO = new CueGroup(ImmutableList.of(), 0);

    public final ImmutableList<Cue> cues;
    public final long presentationTimeUs;

    public CueGroup(List<Cue> cues, long presentationTimeUs) {
        this.cues = ImmutableList.copyOf(cues);
        this.presentationTimeUs = presentationTimeUs;
    }
}

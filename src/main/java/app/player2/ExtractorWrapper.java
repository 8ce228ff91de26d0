/*
 * Wraps another extractor and forwards reading, sniffing and seeking to it, while the delegate's
 * output goes through a Backup that also references this wrapper. Each seek also resets every
 * AvcKeyframeTracker held in samples, so scanning restarts cleanly at the new position. The sniff
 * failure details come from a fixed list, not from the delegate.
 */
package app.player2;

import a1.Backup;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ExtractorWrapper implements p0.Extractor {
    public final w1.c0_2 delegate;
    public final boolean enabled;
    public final ArrayList samples;

    public ExtractorWrapper(w1.c0_2 delegate, boolean enabled) {
        this.enabled = enabled;
        this.delegate = delegate;
        this.samples = new ArrayList();
    }

    @Override // p0.Extractor
    public final void init(p0.ExtractorOutput output) {
        Intrinsics.checkNotNullParameter(output, "output");
        // The delegate writes through a wrapper that also knows this extractor.
        Backup wrappedOutput = new Backup(output, this, 16);
        this.delegate.init(wrappedOutput);
    }

    @Override // p0.Extractor
    public final int read(p0.ExtractorInput input, o.PositionHolder positionHolder) throws IOException {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(positionHolder, "seekPosition");
        return this.delegate.read(input, positionHolder);
    }

    @Override // p0.Extractor
    public final void seek(long position, long timeUs) {
        // The delegate seeks first; then each tracker drops its zero run, NAL header flag and
        // known keyframe positions, and sets its pending start to -1, meaning none pending.
        this.delegate.seek(position, timeUs);
        Iterator it = this.samples.iterator();
        while (it.hasNext()) {
            AvcKeyframeTracker tracker = (AvcKeyframeTracker) it.next();
            tracker.zeroRun = 0;
            tracker.nalHeaderNext = false;
            tracker.keyframePositions.clear();
            tracker.pendingKeyframeStart = -1L;
        }
    }

    @Override // p0.Extractor
    public final boolean sniff(p0.ExtractorInput input) {
        return this.delegate.sniff(input);
    }

    @Override // p0.Extractor
    public final List getSniffFailureDetails() {
        s2.e0_2 failureInfo = s2.g0_2.i;
        List emptyList = s2.w0_2.l;
        Intrinsics.checkNotNullExpressionValue(emptyList, "getSniffFailureDetails(...)");
        return emptyList;
    }

    @Override // p0.Extractor
    public final void release() {
        this.delegate.getClass();
    }

    @Override // p0.Extractor
    public final p0.Extractor getUnderlyingImplementation() {
        return this.delegate;
    }
}

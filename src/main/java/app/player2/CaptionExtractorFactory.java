/*
 * Supplies extractor arrays by asking the wrapped p0.k_2 for its extractors and then passing them
 * through wrapExtractors. wrapExtractors swaps any w1.c0_2 entry, whether bare or returned by b(),
 * for one built by createCaptionExtractor, and adds one if none matched. Each caption extractor is
 * configured from this object's current state: the enabled flag, the scratch Pool and the split
 * mode. It is wrapped with a flag that marks WHOLE mode. The setters e and c write both this
 * object's copy and the wrapped factory's field under that factory's lock, so the two copies stay
 * in step.
 */
package app.player2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.stream.Pool;
import kotlin.collections.CollectionsKt;
import p0.Extractor;
import kotlin.jvm.internal.Intrinsics;

public final class CaptionExtractorFactory implements p0.q_2 {

    public final List captionFormats;

    public final p0.k_2 extractorsFactory;
    public boolean enabled;

    public final SplitMode splitMode;

    public Pool scratchBuffer;

    public CaptionExtractorFactory(SplitMode splitMode) {
        o.p_2 format = new o.p_2();
        format.o = o.h0_2.n("application/cea-608");
        // The caption list holds exactly one format, whose MIME type is application/cea-608, and
        // every caption extractor config receives it.
        List of = p.h.D(new o.q_2(format));
        this.splitMode = splitMode;
        this.captionFormats = of;
        this.extractorsFactory = new p0.k_2();
        this.enabled = true;
        // Starts with a Pool built with 16 and keeps it until c replaces it.
        this.scratchBuffer = new Pool(16);
    }

    public final ExtractorWrapper createCaptionExtractor() {
        b3.b_2 config;
        // Inverts enabled into an int: true gives 0 and false gives 1.
        int disableSeekForCues = this.enabled ? 0 : 1;
        boolean whole = false;
        Pool scratchBuffer = this.scratchBuffer;
        // Each call builds its own r.g0_2 starting at 0, so no two caption extractors share one.
        r.g0_2 firstSampleTimestamp = new r.g0_2(0L);
        SplitMode splitMode = this.splitMode;
        Intrinsics.checkNotNullParameter(splitMode, "split");
        List captions = this.captionFormats;
        Intrinsics.checkNotNullParameter(captions, "captions");
        // Only the two SplitMode values are handled. WHOLE (ordinal 0) passes 9 as the first
        // config argument and MARKS (ordinal 1) passes 1. Any other ordinal throws.
        switch (splitMode.ordinal()) {
            case 0:
                config = new b3.b_2(9, 9, captions);
                break;
            case 1:
                config = new b3.b_2(1, 9, captions);
                break;
            default:
                throw new c2.c_2();
        }
        w1.c0_2 captionExtractor = new w1.c0_2(1, disableSeekForCues, scratchBuffer, firstSampleTimestamp, config);
        // The wrapper flag is true only for WHOLE, the same case that chose the (9, 9) config
        // above.
        if (splitMode == SplitMode.WHOLE) {
            whole = true;
        }
        return new ExtractorWrapper(captionExtractor, whole);
    }

    @Override
    public final Extractor[] d() {
        p0.k_2 defaultExtractors = this.extractorsFactory;
        // The result goes through wrapExtractors, so the returned array always contains a caption
        // extractor.
        Extractor[] defaultExtractors2 = defaultExtractors.d();
        Intrinsics.checkNotNullExpressionValue(defaultExtractors2, "createExtractors(...)");
        return wrapExtractors(defaultExtractors2);
    }

    @Override
    public final Extractor[] h(Uri uri, Map responseHeaders) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
        p0.k_2 defaultExtractors = this.extractorsFactory;
        Extractor[] defaultExtractors2 = defaultExtractors.h(uri, responseHeaders);
        Intrinsics.checkNotNullExpressionValue(defaultExtractors2, "createExtractors(...)");
        return wrapExtractors(defaultExtractors2);
    }

    @Override
    public final void e(boolean enabled) {
        this.enabled = enabled;
        p0.k_2 extractorsFactory = this.extractorsFactory;
        // The field write happens under the wrapped factory's monitor, the same lock that c uses.
        synchronized (extractorsFactory) {
            extractorsFactory.i = enabled;
        }
    }

    @Override
    public final void c(Pool buffer) {
        this.scratchBuffer = buffer;
        p0.k_2 extractorsFactory = this.extractorsFactory;
        synchronized (extractorsFactory) {
            extractorsFactory.j = buffer;
        }
    }

    /* Replaces any transport stream extractor with a caption-aware one, adding one if none was present. */
    public final Extractor[] wrapExtractors(Extractor[] extractors) {
        List wrapped = new ArrayList(extractors.length);
        boolean foundCaptions = false;
        for (Extractor extractor : extractors) {
            // A bare w1.c0_2 and an extractor whose b() returns one are both replaced, and each
            // match gets its own new caption extractor.
            if ((extractor instanceof w1.c0_2) || (extractor.b() instanceof w1.c0_2)) {
                extractor = createCaptionExtractor();
                foundCaptions = true;
            }
            wrapped.add(extractor);
        }
        if (!foundCaptions) {
            // With no match, the caption extractor goes first and the rest keep their order; for
            // example, [A, B] becomes [caption, A, B].
            wrapped = CollectionsKt.plus((Collection) p.h.D(createCaptionExtractor()), wrapped);
        }
        return (Extractor[]) wrapped.toArray(new Extractor[0]);
    }
}

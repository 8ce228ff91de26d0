/*
 * Wraps another SampleSink and forwards every call to it unchanged. On the side, it sets the
 * shared static ViewUtils.captionsSeen flag. format decides whether the current track carries
 * CEA-608 or CEA-708 captions, and sampleMetadata then raises the flag when a non-empty sample
 * arrives on such a track. The caption check therefore depends on format having been called before
 * the samples of that track.
 */
package app.player2;

import app.bytes.ParsableBytes;
import app.extractor.SampleCrypto;
import app.extractor.SampleSink;
import app.media.InputReader;
import app.media.Source;
import kotlin.jvm.internal.Intrinsics;
import app.util.ViewUtils;

public final class CaptionAwareOutput implements SampleSink {
    public boolean captionTrack;
    public final SampleSink delegate;

    public CaptionAwareOutput(SampleSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void format(Source logFormat) {
        Intrinsics.checkNotNullParameter(logFormat, "format");
        String mimeType = logFormat.mimeType;
        // Worked out again on every format call, so a later non-caption format turns captionTrack
        // back off.
        this.captionTrack = Intrinsics.areEqual(mimeType, "application/cea-608") || Intrinsics.areEqual(mimeType, "application/cea-708");
        this.delegate.format(logFormat);
    }

    @Override
    public final int sampleData(InputReader input, int length, boolean allowEndOfInput) {
        Intrinsics.checkNotNullParameter(input, "input");
        return this.delegate.sampleData(input, length, allowEndOfInput);
    }

    @Override
    public final void durationUs(long durationUs) {
        this.delegate.durationUs(durationUs);
    }

    @Override
    public final void sampleMetadata(long timeUs, int flags, int size, int offset, SampleCrypto cryptoData) {
        // remember that caption samples were seen in the stream
        if (this.captionTrack && size > 0 && !ViewUtils.captionsSeen) {
            // This class only ever sets the static flag to true, never back to false, so it stays
            // raised for every later track.
            ViewUtils.captionsSeen = true;
        }
        this.delegate.sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }

    @Override
    public final void sampleBytes(ParsableBytes data, int length, int part) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.delegate.sampleBytes(data, length, part);
    }
}

/*
 * Reports a video's frame rate once through listener, fed by the player's per-frame callback. A
 * rate above 1 in the frame's Format is passed on at once. Otherwise the gaps between consecutive
 * frame timestamps are stored until 40 are held, and the median gap is turned into frames per
 * second and snapped to the nearest entry of KNOWN_FRAME_RATES. The detected flag then makes every
 * later frame return at once. To measure again, a caller must clear detected together with
 * sampleCount and lastTimestampUs.
 */
package app.player2;

import android.media.MediaFormat;

import java.util.Arrays;

public final class FrameRateDetector implements androidx.media3.exoplayer.video.VideoFrameMetadataListener {
    public final kotlin.jvm.functions.Function1 listener;
    /**
     * Accepted gaps in microseconds. sampleCount is both the count and the next free slot, and it
     * never passes 40 because detection ends when it reaches 40.
     */
    public final long[] frameIntervals;
    /**
     * -1 marks no previous frame, so the first frame after a reset only records its timestamp.
     */
    public long lastTimestampUs;
    public int sampleCount;
    public volatile boolean detected;

    // Standard broadcast / film frame-rate values we snap the measured period to.
    public static final float[] KNOWN_FRAME_RATES = {23.976F, 24.0F, 25.0F, 29.97F, 30.0F, 50.0F, 59.94F, 60.0F};

    public FrameRateDetector(kotlin.jvm.functions.Function1 listener) {
        this.listener = listener;
        this.frameIntervals = new long[40];
        this.lastTimestampUs = -1;
    }

    // Advertised frame rate wins; otherwise sample frame intervals until we have enough.
    @Override
    public final void onVideoFrameAboutToBeRendered(long timestampUs, long durationUs, androidx.media3.common.Format format, MediaFormat mediaFormat) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(format, "format");
            if (this.detected) {
                    return;
                }
            // A rate of 1 or below counts as not advertised and falls through to sampling.
            if (format.frameRate > 1) {
                    this.detected = true;
                    this.listener.invoke(format.frameRate);
                    return;
                }
            if (this.lastTimestampUs >= 0) {
                    long delta = timestampUs - this.lastTimestampUs;
                    // Only gaps of 5000 to 60000 µs, i.e. 200 down to about 16.7 fps, are stored.
                    // Other gaps leave sampleCount unchanged but still move lastTimestampUs.
                    if (5000L <= delta && delta < 60001L) {
                        int index = this.sampleCount;
                        this.sampleCount = index + 1;
                        this.frameIntervals[index] = delta;
                    }
                }
            this.lastTimestampUs = timestampUs;
            if (this.sampleCount != this.frameIntervals.length) {
                    return;
                }
            this.detected = true;
            long[] medianArr = this.frameIntervals;
            Long[] boxed = new Long[medianArr.length];
            int index = 0;
            for (int count = medianArr.length; index < count; index++) {
                    boxed[index] = medianArr[index];
                }
            Comparable[] comparables = boxed;
            if (comparables.length > 1) {
                    Arrays.sort(comparables);
                }
            // Takes the median, index 20 of the 40 sorted gaps, so a few irregular gaps don't move
            // the result.
            long median = ((Number) kotlin.collections.ArraysKt.asList(boxed).get(this.frameIntervals.length / 2)).longValue();
            kotlin.jvm.functions.Function1 callback = this.listener;
            // Example: a median of 41708 µs gives about 23.976 fps, which snaps to 23.976; a
            // median of 40000 µs gives exactly 25.
            float measured = 1E06F / median;
            float bestDiff = Float.MAX_VALUE;
            float bestFrameRate = 30.0F;
            int rateIndex = 0;
            float frameRate = KNOWN_FRAME_RATES[0];
            float diff = Math.abs(frameRate - measured);
            if (Float.compare(bestDiff, diff) > 0) {
                    bestDiff = diff;
                    bestFrameRate = frameRate;
                }
            do {
                rateIndex++;
                frameRate = KNOWN_FRAME_RATES[rateIndex];
                diff = Math.abs(frameRate - measured);
                // Only a strictly smaller difference wins, so a tie keeps the earlier, lower rate.
                // The loop covers indexes 1 to 7 after index 0, so all eight rates are tried.
                if (Float.compare(bestDiff, diff) > 0) {
                    bestDiff = diff;
                    bestFrameRate = frameRate;
                }
            } while (rateIndex != 7);
            callback.invoke(bestFrameRate);
        }
}

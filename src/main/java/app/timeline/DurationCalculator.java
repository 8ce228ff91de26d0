/*
 * Computes a stream duration from a frame count, a header and optional encoder delay and padding.
 * It works on its own field copy of the header, so later changes to the caller's object do not
 * affect it.
 */
package app.timeline;

import p0.y_2;

import r.i0_2;

public final class DurationCalculator {

    public final y_2 header;

    public final long frameCount;

    public final int encoderDelay;

    public final int encoderPadding;

    public DurationCalculator(y_2 header, long frameCount, long dataSize, long[] tableOfContents, CheckRow checkRow, int encoderDelay, int encoderPadding) {
        y_2 headerCopy = new y_2();
        headerCopy.a = header.a;
        headerCopy.g = (String) header.g;
        headerCopy.b = header.b;
        headerCopy.c = header.c;
        headerCopy.d = header.d;
        headerCopy.e = header.e;
        headerCopy.f = header.f;
        this.header = headerCopy;
        this.frameCount = frameCount;
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
    }

    public final long computeDurationUs() {
        long frameCount = this.frameCount;
        if (frameCount == -1 || frameCount == 0) {
            return -9223372036854775807L;
        }
        y_2 header = this.header;
        long sampleCount = frameCount * ((long) header.f);
        if (this.encoderDelay != -1 && this.encoderPadding != -1) {
            // Trimming happens only when both values are not -1. For example, 100 frames with
            // header.f 1152 gives 115,200; delay 576 and padding 1,000 leave 113,624, and 113,623
            // is passed with header.c to i0_2.P.
            sampleCount -= (long) (this.encoderDelay + this.encoderPadding);
        }
        if (sampleCount <= 0) {
            return -9223372036854775807L;
        }
        return i0_2.P(header.c, sampleCount - 1);
    }
}

/*
 * Seek map that converts between byte positions and times using a 100-entry table of contents,
 * interpolating linearly between entries. Without a table it is not seekable: every time maps to
 * the first byte after the header, and every position maps to time 0. dataEndPosition is -1 when
 * dataSize is -1.
 */
package app.timeline;

import p0.b0_2;
import p0.z_2;

import r.i0_2;

public final class PercentSeekMap implements ChannelItem {

    public final long dataStartPosition;

    public final int headerSize;

    public final long durationUs;

    public final int averageBitrate;

    public final long dataSize;

    // Position for each percent of the duration, scaled to 0..256 of the data size
    public final long[] tableOfContents;

    public final long dataEndPosition;

    public PercentSeekMap(long dataStartPosition, int headerSize, long durationUs, long dataSize, long[] tableOfContents) {
        this.dataStartPosition = dataStartPosition;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.averageBitrate = q4.g_2.j(dataSize - headerSize, durationUs);
        this.dataSize = dataSize;
        this.tableOfContents = tableOfContents;
        this.dataEndPosition = dataSize != -1 ? dataStartPosition + dataSize : -1L;
    }

    @Override
    public final long getDataEndPosition() {
        return this.dataEndPosition;
    }

    @Override
    public final long getTimeUs(long position) {
        long offset = position - this.dataStartPosition;
        if (!isSeekable() || offset <= this.headerSize) {
            return 0L;
        }
        long[] tableOfContents = this.tableOfContents;
        tableOfContents.getClass();
        // With dataSize 25,600, offset 5,000 scales to 50.0. If the lookup gives index 19 with
        // entries 48 and 52, interpolation is 0.5, and with durationUs 10,000,000 the result is
        // 1,900,000 plus 50,000, which is 1,950,000.
        double scaledPosition = (((double) offset) * 256.0d) / ((double) this.dataSize);
        int index = i0_2.f(tableOfContents, (long) scaledPosition, true);
        long durationUs = this.durationUs;
        long prevTimeUs = (index * durationUs) / 100;
        long prevScaledPosition = tableOfContents[index];
        long nextTimeUs = ((index + 1) * durationUs) / 100;
        // The last entry has no successor, so 256, the end of the data, closes the final interval.
        long nextScaledPosition = index == 99 ? 256L : tableOfContents[index + 1];
        // Interpolate linearly between the two neighbouring table entries
        double interpolation = prevScaledPosition == nextScaledPosition ? 0.0d : (scaledPosition - prevScaledPosition) / (nextScaledPosition - prevScaledPosition);
        double timeSpan = nextTimeUs - prevTimeUs;
        return Math.round(interpolation * timeSpan) + prevTimeUs;
    }

    @Override
    public final boolean isSeekable() {
        return this.tableOfContents != null;
    }

    @Override
    public final z_2 getSeekPoints(long timeUs) {
        long dataStartPosition = this.dataStartPosition;
        int headerSize = this.headerSize;
        if (!isSeekable()) {
            b0_2 seekPoint = new b0_2(0L, dataStartPosition + headerSize);
            return new z_2(seekPoint, seekPoint);
        }
        long clampedTimeUs = i0_2.j(timeUs, 0L, this.durationUs);
        double percent = (clampedTimeUs * 100.0d) / this.durationUs;
        double scaledPosition = 0.0d;
        // Percent 0 maps to scaled 0 and percent 100 to 256. In between, percent 25.5 with entries
        // 60 and 64 gives scaled 62, which over dataSize 25,600 is byte offset 6,200.
        if (!(percent <= 0.0d)) {
            if (percent >= 100.0d) {
                scaledPosition = 256.0d;
            } else {
                int prevPercent = (int) percent;
                long[] tableOfContents = this.tableOfContents;
                tableOfContents.getClass();
                double prevScaledPosition = tableOfContents[prevPercent];
                double nextScaledPosition = prevPercent == 99 ? 256.0d : tableOfContents[prevPercent + 1];
                scaledPosition = prevScaledPosition + ((nextScaledPosition - prevScaledPosition) * (percent - prevPercent));
            }
        }
        long dataSize = this.dataSize;
        // The byte offset is passed through i0_2.j with headerSize and dataSize - 1 before
        // dataStartPosition is added.
        long positionOffset = i0_2.j(Math.round((scaledPosition / 256.0d) * dataSize), headerSize, dataSize - 1L);
        b0_2 seekPoint = new b0_2(clampedTimeUs, dataStartPosition + positionOffset);
        // The same point is both ends of the pair.
        return new z_2(seekPoint, seekPoint);
    }

    @Override
    public final int getAverageBitrate() {
        return this.averageBitrate;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}

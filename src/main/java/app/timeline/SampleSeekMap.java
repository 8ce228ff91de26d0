/*
 * Seek map over parallel arrays of sample times and byte positions that is always seekable;
 * dataStartPosition only feeds the average bitrate. positions must be at least as long as timesUs,
 * since an index found in one array is read from the other.
 */
package app.timeline;

import p0.b0_2;
import p0.z_2;

import r.i0_2;

public final class SampleSeekMap implements ChannelItem {

    public final long[] timesUs;

    public final long[] positions;

    public final long durationUs;

    public final long dataEndPosition;

    public final int averageBitrate;

    public SampleSeekMap(long[] timesUs, long[] positions, long durationUs, long dataStartPosition, long dataEndPosition) {
        this.timesUs = timesUs;
        this.positions = positions;
        this.durationUs = durationUs;
        this.dataEndPosition = dataEndPosition;
        this.averageBitrate = q4.g_2.j(dataEndPosition - dataStartPosition, durationUs);
    }

    @Override
    public final long getDataEndPosition() {
        return this.dataEndPosition;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long getTimeUs(long position) {
        return this.timesUs[i0_2.f(this.positions, position, true)];
    }

    @Override
    public final z_2 getSeekPoints(long timeUs) {
        long[] timesUs = this.timesUs;
        int index = i0_2.f(timesUs, timeUs, true);
        b0_2 seekPoint = new b0_2(timesUs[index], this.positions[index]);
        // If the found entry is not before the target, or is the last one, one point serves as
        // both ends; otherwise the next entry is added. With times 0, 1,000,000 and 2,000,000, a
        // target of 1,500,000 and found index 1 give the pair at 1,000,000 and 2,000,000.
        if (timesUs[index] >= timeUs || index == timesUs.length - 1) {
            return new z_2(seekPoint, seekPoint);
        }
        int nextIndex = index + 1;
        return new z_2(seekPoint, new b0_2(timesUs[nextIndex], this.positions[nextIndex]));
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

package app.player2;

import kotlin.collections.ArrayDeque;

public final class BandwidthSample {
    public long bytes;
    public long durationMs;
    public long pendingBytes;
    public long pendingMs;
    public long lastSampleMs = -1L;
    public int sampleCount;
    public int rebufferCount;
    public final ArrayDeque samples = new ArrayDeque();
    public double weightTotal;
    public double weightedSum;

    public final double estimateBps() {
        long totalBytes = this.bytes;
        // prefer the long-run average once more than a minute has been measured
        if (totalBytes > 0 && this.durationMs > 60000) {
            // Example: 9,000,000 bytes over 90,000 ms gives 100,000 bytes per second.
            return (totalBytes * 1000.0d) / this.durationMs;
        }
        // Otherwise the weighted mean needs at least 3 samples and total weight above 0.05. A
        // result of 0 means no estimate yet.
        if (this.sampleCount >= 3 && this.weightTotal > 0.05d) {
            return this.weightedSum / this.weightTotal;
        }
        return 0.0d;
    }

    /** The rate the title needs, in bytes per second (the estimate above; 0 when not known yet). */
    public final double requiredBytesPerSecond() {
        return estimateBps();
    }
}

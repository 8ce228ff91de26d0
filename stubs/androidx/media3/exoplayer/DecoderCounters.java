// Stand-in for Media3 (androidx.media3.exoplayer.DecoderCounters).
package androidx.media3.exoplayer;

public final class DecoderCounters {
    public int decoderInitCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
    public int droppedInputBufferCount;
    public int maxConsecutiveDroppedBufferCount;
}

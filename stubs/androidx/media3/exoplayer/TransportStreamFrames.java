// Part of the stand-in for Media3's player (ExoPlayerImpl), not a Media3 class: finds the video
// frames in an MPEG transport stream as it is read (each video PES packet's presentation time), so
// the player can report the frames it would show to its VideoFrameMetadataListener. Nothing is
// decoded.
package androidx.media3.exoplayer;

import java.util.function.LongConsumer;

final class TransportStreamFrames {
    private static final int PACKET = 188;

    private final byte[] packet = new byte[PACKET];
    private int filled;

    /** Reads on through [length] bytes of the stream; [frame] gets each video frame's presentation time in µs. */
    void feed(byte[] data, int offset, int length, LongConsumer frame) {
        for (int i = offset; i < offset + length; i++) {
            // A packet starts at its sync byte; anything before one is skipped.
            if (filled == 0 && data[i] != 0x47) continue;
            packet[filled++] = data[i];
            if (filled < PACKET) continue;
            filled = 0;
            boolean unitStart = (packet[1] & 0x40) != 0;
            int adaptation = (packet[3] >> 4) & 3;
            if (!unitStart || (adaptation & 1) == 0) continue;
            int p = 4 + (adaptation == 3 ? 1 + (packet[4] & 0xFF) : 0);
            if (p + 14 > PACKET || packet[p] != 0 || packet[p + 1] != 0 || packet[p + 2] != 1) continue;
            int streamId = packet[p + 3] & 0xFF;
            // Video streams are 0xE0 to 0xEF; the PTS flag is the top bit of the PES header's second flags byte.
            if (streamId < 0xE0 || streamId > 0xEF || (packet[p + 7] & 0x80) == 0) continue;
            long pts = ((long) (packet[p + 9] & 0x0E) << 29) | ((packet[p + 10] & 0xFF) << 22)
                    | ((packet[p + 11] & 0xFE) << 14) | ((packet[p + 12] & 0xFF) << 7) | ((packet[p + 13] & 0xFF) >> 1);
            // 90 kHz ticks to microseconds.
            frame.accept(pts * 100 / 9);
        }
    }
}

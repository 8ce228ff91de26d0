package app.player2;

import java.io.EOFException;
import java.io.IOException;
import java.util.Objects;

/**
 * A track output decorator for H.264 Annex B data. It records the stream positions of slice NAL
 * units (types 1 to 5) and holds back samples that contain none of them. A held-back run of
 * contiguous samples is merged into the next contiguous sample that does contain a slice, keeping
 * the key-frame flag of the held-back part. Other formats are passed through unchanged.
 */
public final class AvcKeyframeTracker implements p0.h0_2 {
  /**
   * Running count of bytes passed to the output; a sample's end position is this minus its offset.
   */
  public long bytePosition;
  /**
   * Start-code state lives in fields so that a 00 00 01 split across two g calls is still found.
   */
  public int zeroRun;
  public boolean nalHeaderNext;
  public long pendingTimeUs;
  public int pendingFlags;
  public boolean isAvc;
  public final p0.h0_2 output;
  public final f3.i_2 keyframePositions;
  public long pendingKeyframeStart;
  public long pendingEnd;

  public AvcKeyframeTracker(final p0.h0_2 output) {
    this.output = output;
    this.keyframePositions = new f3.i_2();
    // A value of -1 means no samples are held back; the merge checks only test
    // pendingKeyframeStart >= 0.
    this.pendingKeyframeStart = -1L;
    this.pendingEnd = -1L;
  }

  @Override
  public final void a(final o.q_2 format) {
    boolean wasAvc = this.isAvc;
    this.isAvc = Objects.equals(format.p, "video/avc");
    // Held-back samples are written out before the output sees a non-AVC format.
    if (wasAvc && !this.isAvc) {
      this.flushPending();
    }
    this.output.a(format);
  }

  @Override
  public final int c(final o.i_2 input, final int length, final boolean allowEndOfInput)
      throws IOException {
    byte[] data = new byte[length];
    int bytesRead = input.read(data, 0, length);
    if (bytesRead == -1) {
      if (!allowEndOfInput) {
        throw new EOFException();
      }
      return bytesRead;
    }
    // Read bytes go through g with flags 0, so their NAL units are scanned too.
    this.g(new r.t_2(data, bytesRead), bytesRead, 0);
    return bytesRead;
  }

  @Override
  public final void e(final long value) {
    this.output.e(value);
  }

  @Override
  public final void f(final long timeUs, final int flags, final int size, final int offset,
      final p0.g0_2 cryptoData) {
    if (!this.isAvc) {
      this.output.f(timeUs, flags, size, offset, cryptoData);
      return;
    }
    // Example: bytePosition 1000, offset 0, size 200 gives the byte range [800, 1000).
    long end = this.bytePosition - offset;
    long start = end - size;

    // Drop any recorded slice positions that lie before the current sample
    while (!this.keyframePositions.isEmpty()
        && ((Number) this.keyframePositions.first()).longValue() < start) {
      this.keyframePositions.removeFirst();
    }

    // Positions are appended in increasing order, so removing from the front until end is reached
    // takes exactly this sample's slice headers.
    boolean isKeyframe = false;
    while (!this.keyframePositions.isEmpty()
        && ((Number) this.keyframePositions.first()).longValue() < end) {
      this.keyframePositions.removeFirst();
      isKeyframe = true;
    }

    if (!isKeyframe) {
      // Only a sample that starts where the held-back run ends joins it; any gap flushes the run
      // and starts a new one.
      if (this.pendingKeyframeStart >= 0 && this.pendingEnd == start) {
        this.pendingEnd = end;
        this.pendingFlags = this.pendingFlags | flags;
      } else {
        this.flushPending();
        this.pendingKeyframeStart = start;
        this.pendingEnd = end;
        this.pendingTimeUs = timeUs;
        this.pendingFlags = flags;
      }
    } else {
      // This sample contains slice data
      long pendingStart = this.pendingKeyframeStart;
      if (pendingStart >= 0 && this.pendingEnd == start) {
        // Contiguous with held-back samples: merge them into this one and keep their key-frame
        // flag (bit 0).
        this.pendingKeyframeStart = -1;
        int mergedFlags = flags | (this.pendingFlags & 1);
        // The merged sample takes this sample's timestamp and spans pendingStart to end, narrowed
        // to int.
        this.output.f(timeUs, mergedFlags, (int) (end - pendingStart), offset, cryptoData);
      } else {
        this.flushPending();
        this.output.f(timeUs, flags, size, offset, cryptoData);
      }
    }
  }

  public final void flushPending() {
    long pendingStart = this.pendingKeyframeStart;
    if (pendingStart < 0) {
      return;
    }
    long timeUs = this.pendingTimeUs;
    int flags = this.pendingFlags;
    long pendingEnd = this.pendingEnd;
    // The offset counts bytes written after the held-back run, so its position stays fixed as more
    // data arrives.
    int offset = (int) (this.bytePosition - pendingEnd);
    this.output.f(timeUs, flags, (int) (pendingEnd - pendingStart), offset, null);
    this.pendingKeyframeStart = -1;
  }

  @Override
  public final void g(final r.t_2 data, final int length, final int flags) {
    if (this.isAvc) {
      byte[] bytes = data.a;
      int position = data.b;
      long currentByte = this.bytePosition;
      int end = position + length;
      while (position < end) {
        int b = bytes[position] & 0xFF;

        // The byte after a 00 00 01 start code is the NAL unit header
        if (this.nalHeaderNext) {
          this.nalHeaderNext = false;
          int nal = b & 0x1F;
          if (1 <= nal && nal < 6) {
            // The recorded position is that of the header byte, which lies inside the sample that
            // later covers it.
            this.keyframePositions.addLast(currentByte);
          }
        }
        if (b == 0) {
          this.zeroRun++;
        } else if (b == 1 && this.zeroRun >= 2) {
          this.nalHeaderNext = true;
          this.zeroRun = 0;
        } else {
          this.zeroRun = 0;
        }

        position++;
        currentByte++;
      }
      this.bytePosition = currentByte;
    } else {
      this.bytePosition += (long) length;
    }
    this.output.g(data, length, flags);
  }
}

/*
 * Decodes variable-length integers in which the leading set bit of the first byte gives the byte
 * count, and keeps the pending length across calls in state.
 */
package app.matroska;

import p0.o_2;

public final class VarintReader {

  public static final long[] VARINT_MASKS = new long[]{128L, 64L, 32L, 16L, 8L, 4L, 2L, 1L};
  public final byte[] buffer = new byte[8];
  public int state;
  public int length;

  /**
   * Example: bytes 0x40 0x02 with length 2 give 2 when the marker bit is removed and 16386 when it
   * is kept.
   */
  public static long decodeVarint(int varintLength, boolean removeMarkerBit, byte[] buffer) {
    long varint = (long) buffer[0] & 255L;
    if (removeMarkerBit) {
      varint &= ~VARINT_MASKS[varintLength - 1];
    }

    for (int i = 1; i < varintLength; ++i) {
      varint = (varint << 8) | ((long) buffer[i] & 255L);
    }

    return varint;
  }

  public final long readVarint(
      o_2 in, boolean allowEndOfStream, boolean removeMarkerBit, int maximumAllowedLength) {
      // State 0 means the first byte has not been read. Once the length is found, state becomes 1,
      // so a call made after an exception while reading the rest reuses the stored length.
      int varintLength = this.state;
    byte[] buffer = this.buffer;
    if (varintLength == 0) {
      // Returns -1 when this first read reports false.
      if (!in.d(buffer, 0, 1, allowEndOfStream)) {
        return -1L;
      }

      // The first set bit of the first byte gives the length in bytes.
      long mask = buffer[0] & 255L;
        this.length = -1;

      // A first byte of 0x80 gives length 1 and 0x01 gives length 8; a zero first byte has no
      // marker and throws.
      for (int i = 0; i < 8; ++i) {
        if ((mask & VARINT_MASKS[i]) != 0L) {
            this.length = i + 1;
          break;
        }
      }

      if (this.length == -1) {
        throw new IllegalStateException("No valid varint length mask found");
      }

        this.state = 1;
    }

      // A length over the limit returns -2 and resets state, leaving the remaining bytes unread.
      if (this.length > maximumAllowedLength) {
      state = 0;
      return -2L;
    } else {
      if (this.length != 1) {
          in.readFully(buffer, 1, length - 1);
      }

      state = 0;
      return decodeVarint(this.length, removeMarkerBit, buffer);
    }
  }
}

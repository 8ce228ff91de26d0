/*
 * Reads fixed-length string and unsigned integer values from an input. It keeps an 8-byte scratch
 * buffer, a parent stack and a VarintReader for element parsing.
 */
package app.matroska;

import app.stream.ConnectionSpec;

import java.util.ArrayDeque;

import p0.o_2;

public final class EbmlReader {

  public final byte[] scratch = new byte[8];
  public final ArrayDeque parents = new ArrayDeque();
  public final VarintReader varint = new VarintReader();
  public int state;
  public ConnectionSpec value;
  public long elementSize;
  public int depth;

  /**
   * A zero length returns "" without reading, and the bytes are decoded with the platform default
   * charset.
   */
  public static String readString(o_2 in, int byteLen) {
    if (byteLen == 0) {
      return "";
    } else {
      byte[] bytes = new byte[byteLen];
      in.readFully(bytes, 0, byteLen);

      // Trailing zero bytes are not part of the string.
      int len = byteLen;
      while (len > 0 && bytes[len - 1] == 0) {
        --len;
      }

      String result = new String(bytes, 0, len);
      return result;
    }
  }

  /**
   * Reads up to 8 bytes, the scratch size, as a big-endian number, and masking each byte with 255
   * stops sign extension. Example: bytes 0x01 0x02 give 258.
   */
  public final long readUnsigned(o_2 in, int byteLen) {
    byte[] scratch = this.scratch;
    in.readFully(scratch, 0, byteLen);
    long value = 0L;
    for (int i = 0; i < byteLen; ++i) {
      value = (value << 8) | (long) (scratch[i] & 255);
    }
    return value;
  }
}

/*
 * Maps query rows for a ChannelDao's playlist and picks the conversion by kind: kind 0 builds a
 * CategorySummary, kind 1 turns a packed id back into text, and any other kind returns only the
 * row's packed id.
 */
package app.catalog;

import app.storage.CursorReader;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class RowMapper implements Function1 {

  public final int kind;
  public final ChannelDao owner;

  public RowMapper(final ChannelDao owner, final int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object invoke(Object o) {
    switch(this.kind) {
      default:
        CursorReader reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "it");
        long rawId = reader.cursor.getLong(0);
        long playlistId = this.owner.playlistId;
        // A non-zero playlist id goes into the high 32 bits of the id.
        return playlistId != 0L ? rawId | playlistId << 32 : rawId;

      case 1:
        // Non-negative ids keep their low 32 bits, which drops the playlist part: 12884901895
        // becomes "7". Negative values are printed unchanged, and this kind never reads owner.
        long value = (Long) o;

          return String.valueOf(value >= 0L ? value & 4294967295L :
                  value);

      case 0:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "it");
        rawId = reader.cursor.getLong(0);
        playlistId = this.owner.playlistId;
        // Reads the id, two text columns that come back empty when null, and an int, then appends
        // the owner's playlist id.
        return new CategorySummary(
                playlistId != 0L ? rawId | playlistId << 32 : rawId,
        reader.getStringOrEmpty(1),
        reader.getStringOrEmpty(2),
        reader.getInt(3),
                this.owner.playlistId
        );
    }
  }
}

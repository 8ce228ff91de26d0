/*
 * Immutable value holding a stream id, start and stop seconds and a server timezone string, with
 * equality and hashing over all four fields.
 */
package app.player2;

import java.util.Objects;

public final class Catchup {
  public final long streamId;
  public final long startSec;
  public final long stopSec;
  public final String serverTimezone;

  public Catchup(long streamId, long startSec, long stopSec, String serverTimezone) {
    this.streamId = streamId;
    this.startSec = startSec;
    this.stopSec = stopSec;
    this.serverTimezone = serverTimezone;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Catchup)) {
      return false;
    }
    Catchup data = (Catchup) other;
    if (this.streamId != data.streamId) {
      return false;
    }
    if (this.startSec != data.startSec) {
      return false;
    }
    if (this.stopSec != data.stopSec) {
      return false;
    }
    // Objects.equals lets two null timezones count as equal, so serverTimezone may be null here.
    if (!Objects.equals(this.serverTimezone, data.serverTimezone)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Fields are folded in with the usual multiply-by-31 chain; a null timezone adds 0, which
    // keeps hashCode consistent with equals treating two nulls as equal.
    int result = Long.hashCode(this.streamId) * 31;
    result = (result + Long.hashCode(this.startSec)) * 31;
    result = (result + Long.hashCode(this.stopSec)) * 31;
    return result + (this.serverTimezone == null ? 0 : this.serverTimezone.hashCode());
  }

  @Override
  public final String toString() {
    return "Catchup(streamId=" + this.streamId + ", startSec=" + this.startSec
        + ", stopSec=" + this.stopSec + ", serverTimezone=" + this.serverTimezone + ")";
  }
}

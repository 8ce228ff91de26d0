/*
 * Holds one seek cue: a time in microseconds together with a byte position and a secondary
 * position.
 */
package app.matroska;

import java.util.Objects;

public final class CuePoint implements Comparable {
  public final long timeUs;
  public final long position;
  public final long secondaryPosition;

  public CuePoint(long timeUs, long position, long secondaryPosition) {
    this.timeUs = timeUs;
    this.position = position;
    this.secondaryPosition = secondaryPosition;
  }

  /**
   * Orders by time alone, while equals and hashCode compare all three fields. So two cues at the
   * same time with different positions compare as 0 yet are not equal.
   */
  @Override
  public final int compareTo(Object o) {
    CuePoint other = (CuePoint) o;
    return Long.compare(this.timeUs, other.timeUs);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof CuePoint)) {
      return false;
    } else {
      CuePoint other = (CuePoint) o;
      return this.timeUs == other.timeUs
          && this.position == other.position
          && this.secondaryPosition == other.secondaryPosition;
    }
  }

  @Override
  public final int hashCode() {
    return Objects.hash(this.timeUs, this.position, this.secondaryPosition);
  }
}

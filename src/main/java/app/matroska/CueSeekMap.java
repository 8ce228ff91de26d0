/*
 * Builds a seek table for one track from cue points grouped by track id, and answers seek queries
 * from it. The constructor turns the track's cue list into parallel arrays of times, offsets,
 * sizes and durations, and drops cues at or past the total duration. When the track has no cues
 * the table is null, c() reports false and e() falls back to a pair made of one start point.
 */
package app.matroska;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

import p0.SeekMap;
import p0.SeekPoint;
import p0.i_2;
import p0.z_2;
import r.a_2;

public final class CueSeekMap implements SeekMap {

  public final SparseArray cuesByTrack;
  public final long durationUs;
  public final int trackId;
  public final i_2 seekMap;

  public CueSeekMap(
      SparseArray cuesByTrack,
      long durationUs,
      int trackId,
      long availableEndOffset,
      long cueTrackPositionMaster) {
    this.cuesByTrack = cuesByTrack;
    this.durationUs = durationUs;
    this.trackId = trackId;
    List cuePoints = (List) cuesByTrack.get(trackId);
    i_2 tmp;
    if (cuePoints != null && !cuePoints.isEmpty()) {
      int cuePointCount = cuePoints.size();
      int[] sizes = new int[cuePointCount];
      long[] offsets = new long[cuePointCount];
      long[] durations = new long[cuePointCount];
      long[] timestampsUs = new long[cuePointCount];

      int i;
      CuePoint cuePoint;
      for (i = 0; i < cuePointCount; ++i) {
        cuePoint = (CuePoint) cuePoints.get(i);
        timestampsUs[i] = cuePoint.timeUs;
        offsets[i] = cuePoint.position;
    }

    // Sizes and durations are differences to the next cue, so the list must be in ascending time
    // and position order for them to be positive.
    for (i = 0; i < cuePointCount - 1; ++i) {
        sizes[i] = (int) (offsets[i + 1] - offsets[i]);
        durations[i] = timestampsUs[i + 1] - timestampsUs[i];
    }

      // The last kept cue point is the last one before the total duration.
      i = cuePointCount - 1;
      // Index 0 is never dropped, even if its time is past the duration. Example: times 0 s, 2 s
      // and 5 s with a duration of 4 s stop at index 1; that cue's size runs to the end offset,
      // its duration is 4 s minus 2 s, and the arrays are cut to two entries.
      while (i > 0 && timestampsUs[i] >= durationUs) {
        --i;
      }

    // Overwrites the difference computed above for index i, so the last kept span ends at the sum
    // of the two end arguments.
    sizes[i] = (int) (availableEndOffset + cueTrackPositionMaster - offsets[i]);
    durations[i] = durationUs - timestampsUs[i];
    if (i < cuePointCount - 1) {
        a_2.r("MatroskaExtractor", "Discarding trailing cue points with timestamps greater than total duration.");
      int newSize = i + 1;
      sizes = Arrays.copyOf(sizes, newSize);
      offsets = Arrays.copyOf(offsets, newSize);
      durations = Arrays.copyOf(durations, newSize);
      timestampsUs = Arrays.copyOf(timestampsUs, newSize);
    }

      tmp = new i_2(sizes, offsets, durations, timestampsUs);
    } else {
      tmp = null;
    }

    this.seekMap = tmp;
  }

  @Override
  public final boolean c() {
    // Looks the list up again on each call instead of checking the table built in the constructor.
    List cuePoints = (List) this.cuesByTrack.get(this.trackId);
    return cuePoints != null && !cuePoints.isEmpty();
  }

  @Override
  public final z_2 e(long timeUs) {
    i_2 local = this.seekMap;
    if (local != null) {
      return local.e(timeUs);
    } else {
      SeekPoint start = SeekPoint.c;
      return new z_2(start, start);
    }
  }

  @Override
  public final long g() {
    return this.durationUs;
  }
}

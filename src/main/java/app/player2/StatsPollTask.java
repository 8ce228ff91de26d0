/*
 * Self-rescheduling runnable whose kind picks the job: kind 0 polls each second while a player
 * exists, storing the previous time, counter value and buffered position in the owner's tracker to
 * derive a smoothed counter rate and buffer-advance speed; other kinds save progress during
 * playback every ten seconds.
 */
package app.player2;

import android.os.SystemClock;

public final class StatsPollTask implements Runnable {

  public final int kind;
  public final VodPlayer owner;

  public StatsPollTask(final VodPlayer owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        VodPlayer owner = this.owner;
        BandwidthSample throughputTracker = owner.throughputTracker;
        androidx.media3.exoplayer.ExoPlayer player = owner.player;
        if (player != null) {
          // Reposting first keeps the one-second poll alive while player is non-null; once it is
          // null the poll stops.
          owner.handler.postDelayed(this, 1000L);
          VodSource vodSource = owner.vodSource;
          // Duration is taken only for non-catchup sources, and non-positive values are skipped.
          if ((vodSource != null ? vodSource.catchup : null) == null) {
            Number valueOf = Long.valueOf(player.getDuration());
            if (valueOf.longValue() <= 0L) {
              valueOf = null;
            }
            if (valueOf != null) {
              throughputTracker.durationMs = valueOf.longValue();
            }
          }
          long elapsedRealtime = SystemClock.elapsedRealtime();
          long seekCount = owner.seekCounter.get();
          long positionMs = player.getBufferedPosition();
          long positionGapMs = player.getBufferedPosition() - player.getCurrentPosition();
          long startMs = throughputTracker.pendingMs;
          if (startMs > 0L) {
            long lastFrameMs = throughputTracker.lastSampleMs;
            // Without a previous position, or with 15 s or more buffered ahead, no sample is
            // taken, but the baseline below is still reset.
            if (lastFrameMs >= 0L && positionGapMs < 15000L) {
              double seconds = (elapsedRealtime - startMs) / 1000.0;
              long advancedMs = positionMs - lastFrameMs;
              // Example: counter up 2000 over 2 s gives rate 1000 per second; buffer up 3000 ms
              // over 2 s gives speed 1.5.
              if (0.5 <= seconds && seconds <= 5.0 && advancedMs >= 0L) {
                double rate = (seekCount - throughputTracker.pendingBytes) / seconds;
                double speed = advancedMs / 1000.0 / seconds;
                int sampleCount = throughputTracker.sampleCount;
                // First sample is taken as is, later ones are smoothed
                if (sampleCount == 0) {
                  throughputTracker.weightedSum = rate;
                } else {
                  // New values weigh 0.25; weightTotal holds the smoothed speed.
                  throughputTracker.weightedSum = rate * 0.25 + throughputTracker.weightedSum * 0.75;
                  speed = speed * 0.25 + throughputTracker.weightTotal * 0.75;
                }
                throughputTracker.weightTotal = speed;
                sampleCount++;
                throughputTracker.sampleCount = sampleCount;
              }
            }
          }
          throughputTracker.pendingMs = elapsedRealtime;
          throughputTracker.pendingBytes = seekCount;
          throughputTracker.lastSampleMs = positionMs;
        }
        return;
      }
      default: {
        VodPlayer owner = this.owner;
        androidx.media3.exoplayer.ExoPlayer player = owner.player;
        if (player != null && player.isPlaying()) {
          owner.saveProgress(false);
        }
        // This kind reposts itself even when player is null.
        owner.handler.postDelayed(this, 10000L);
        return;
      }
    }
  }
}

package app.guide;

import app.player2.VodPlayer;
import com.jaltavio.app.ui.MainActivity;

/**
 * A self-rescheduling ticker on the activity's handler with two modes chosen by kind. Kind 0
 * refreshes the timeshift state once a second while timeshift stays enabled. Any other kind
 * refreshes the VOD overlay and progress every 500 ms until the screen leaves VOD. Each run posts
 * the same instance again, so the loop lasts only as long as its stop condition stays false.
 */
public final class PeriodicUpdater implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public PeriodicUpdater(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                activity.updateTimeshift();
                // The enabled check comes after the update, so one last update still runs after
                // timeshift is turned off.
                if (activity.timeshift.isEnabled()) activity.handler.postDelayed(this, 1_000L);
                break;
            }
            default: {
                /* Refresh the VOD progress twice a second while the VOD screen is shown. */
                if (activity.screen != Screen.VOD) return;

                activity.updateVodOverlay();
                final VodPlayer player = activity.vodPlayer;
                if (player != null) {
                    // The buffered value adds timeshiftOffsetMs only when the source's catchup is
                    // non-null, and is 0 with no underlying player. The target is position plus
                    // pendingSeekMs while a seek is pending, otherwise null.
                    activity.vodOverlay.updateProgress(
                            player.getPositionMs(),
                            player.getDurationMs(),
                            player.player == null ? 0L
                                    : (player.vodSource != null ? player.vodSource.catchup : null) != null
                                            ? player.player.getBufferedPosition() + player.timeshiftOffsetMs
                                            : player.player.getBufferedPosition(),
                            activity.pendingSeekMs != 0L ? (player.getPositionMs() + activity.pendingSeekMs) : null
                    );
                }
                // This is posted even when vodPlayer is null, so the loop keeps polling until a
                // player exists; only the screen check above ends it.
                activity.handler.postDelayed(this, 500L);
                break;
            }
        }
    }
}

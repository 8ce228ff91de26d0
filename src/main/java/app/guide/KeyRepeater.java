package app.guide;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.jaltavio.app.ui.MainActivity;
import kotlin.collections.ArrayDeque;
import kotlin.ranges.RangesKt;

/**
 * Re-dispatches a held key as synthetic ACTION_DOWN events, running every 16 ms until a dispatch
 * goes unhandled or active is cleared.
 */
public final class KeyRepeater implements Runnable {
    public final MainActivity activity;
    public final int keyCode;
    public final long downTime;
    public final ArrayDeque repeatHistory = new ArrayDeque();
    public double repeatCredit;
    public long lastFrameTime;
    public long lastRepeatTime;
    public long lastSeenTick = -1;
    public boolean active = true;

    public KeyRepeater(final MainActivity activity, final int keyCode, final long downTime) {
        this.activity = activity;
        this.keyCode = keyCode;
        this.downTime = downTime;
    }

    @Override
    public final void run() {
        if (!active) return;

        /*
         * The repeat rate starts at 14 repeats/second after a 0.5 second hold and ramps up to
         * 55/second. Fractional credit is carried across frames so the rate rises smoothly.
         */
        final long now = SystemClock.uptimeMillis();
        final long frameDelay = lastFrameTime == 0L ? 16L : RangesKt.coerceIn(now - lastFrameTime, 1L, 100L);
        lastFrameTime = now;

        final double heldSeconds = Math.max(0.0, (now - downTime) / 1000.0 - 0.5);
        // Example: after a 1.5 s hold, heldSeconds is 1.0, so the rate is 14 + 22 = 36 per second;
        // the 55 cap is reached after about 2.36 s of holding.
        final double outputRate = Math.min(55.0, 14.0 + heldSeconds * 22.0);
        // Credit is capped at 1.0, so a long frame gap never releases more than one repeat per
        // run.
        repeatCredit = Math.min(repeatCredit + outputRate * frameDelay / 1000.0, 1.0);

        /*
         * Hold off while the previous repeat has not moved the selection yet, for at most 120 ms.
         */
        final boolean routeCurrent = activity.selectionTick == lastSeenTick && (now - lastRepeatTime) <= 120L;
        final boolean canRepeat = !routeCurrent;

        if (repeatCredit >= 1.0 && canRepeat) {
            repeatCredit -= 1.0;

            // The flag is cleared in finally, so an exception from dispatch never leaves it set.
            activity.dispatchingKey = true;
            final boolean handled;
            try {
                // Every synthetic event keeps the original downTime and uses repeat count 0.
                handled = activity.dispatchKey(new KeyEvent(downTime, now, KeyEvent.ACTION_DOWN, keyCode, 0));
            } finally {
                activity.dispatchingKey = false;
            }

            if (!handled) {
                // The key was not handled: stop repeating.
                active = false;
                activity.handler.removeCallbacks(this);
                activity.heldKeyDownTime = downTime;
                return;
            }

            lastSeenTick = activity.selectionTick;
            lastRepeatTime = now;
            repeatHistory.addLast(now);
            if (repeatHistory.size() > 8) repeatHistory.removeFirst();
        }

        // Rescheduled even when no repeat fired, so the loop only ends here through an unhandled
        // dispatch.
        activity.handler.postDelayed(this, 16L);
    }
}

/*
 * Passes a float value to a listener, with kind choosing the target: kind 0 is a LivePlayer and
 * any other kind is a VodPlayer's bufferingHandler. For a LivePlayer with the afr setting on, it
 * first sets lastEventTime to 6000 ms past the current elapsed realtime and ticks bufferStats.
 * Apart from that step, a null listener makes the call do nothing.
 */
package app.player2;

import android.os.SystemClock;

import app.guide.MainActivityHandler;
import app.network.AppSettings;

public final class ScheduledUpdate implements Runnable {
    public final int kind;
    public final Object target;
    public final float value;

    public ScheduledUpdate(Object target, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LivePlayer player = (LivePlayer) this.target;
                if (AppSettings.instance().prefs.getBoolean("afr", false)) {
                    // For example, an elapsed realtime of 10000 ms sets lastEventTime to 16000.
                    player.lastEventTime = SystemClock.elapsedRealtime() + 6000;
                    player.bufferStats.tick();
                }
                MainActivityHandler listener = player.auxListener;
                if (listener != null) {
                    listener.invoke(this.value);
                }
                return;
            }
            default: {
                MainActivityHandler listener = ((VodPlayer) this.target).bufferingHandler;
                if (listener != null) {
                    listener.invoke(this.value);
                }
                return;
            }
        }
    }
}

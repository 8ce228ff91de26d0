package app.stream;

import app.catalog.ChannelRecord;
import com.jaltavio.app.ui.MainActivity;

/**
 * Redraws the live banner for a channel once the picture has settled (kind 17: the video size
 * changed while the banner was up, so its format line is refreshed).
 */
public final class OverlayRunnable implements Runnable {
    public final MainActivity activity;
    public final ChannelRecord channel;
    public final int kind;

    public OverlayRunnable(MainActivity activity, ChannelRecord channel, int kind) {
        this.activity = activity;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.showOverlay(channel);
    }
}

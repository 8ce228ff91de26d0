/*
 * Relays player events from timeshift playback to callbacks held on the TimeshiftBuffer: new video
 * sizes, playback errors, and reaching the end of the stream.
 */
package app.player2;

import android.util.Log;

import app.guide.MainActivityHandler;
import app.guide.VideoSizeCallback;

public final class TimeshiftListener implements androidx.media3.common.Player.Listener {
    public final TimeshiftBuffer timeshift;

    public TimeshiftListener(TimeshiftBuffer timeshift) {
        this.timeshift = timeshift;
    }

    @Override
    public final void onVideoSizeChanged(androidx.media3.common.VideoSize videoSize) {
        int width = videoSize.width;
        // Sizes with zero width are skipped, so the size callback only gets a real frame size.
        if (width > 0) {
            VideoSizeCallback handler = this.timeshift.session;
            if (handler != null) {
                handler.invoke(width, videoSize.height, videoSize.pixelWidthHeightRatio);
            }
        }
    }

    @Override
    public final void onPlayerError(androidx.media3.common.PlaybackException error) {
        Log.w("Timeshift", "playing the paused stream failed: ".concat(error.getErrorCodeName()));
        // The handler gets the error event after it is logged; with no handler set, only the log
        // records it.
        MainActivityHandler player = this.timeshift.provider;
        if (player != null) {
            player.invoke("error");
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // 4: playback reached the end of the buffered stream
        if (state == 4) {
            TimeshiftBuffer buffer = this.timeshift;
            MainActivityHandler player = buffer.provider;
            if (player != null) {
                // Reaching the end reports full when the buffer has filled, and caught-up
                // otherwise.
                player.invoke(buffer.bufferFull ? "full" : "caught-up");
            }
        }
    }
}

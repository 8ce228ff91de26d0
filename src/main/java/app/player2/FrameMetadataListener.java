/*
 * Forwards every about-to-render video frame callback to a LivePlayer. It first increments the
 * player's sessionSeq counter and then hands the same four arguments to the player's retryLoader.
 */
package app.player2;

import android.media.MediaFormat;

import kotlin.jvm.internal.Intrinsics;

public final class FrameMetadataListener implements androidx.media3.exoplayer.video.VideoFrameMetadataListener {

    public final LivePlayer player;

    public FrameMetadataListener(LivePlayer player) {
        this.player = player;
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long releaseTimeNs, long renderTimeNs, androidx.media3.common.Format f, MediaFormat currentInputFormat) {
        Intrinsics.checkNotNullParameter(f, "f");
        LivePlayer livePlayer = this.player;
        livePlayer.sessionSeq.incrementAndGet();
        livePlayer.retryLoader.onVideoFrameAboutToBeRendered(releaseTimeNs, renderTimeNs, f, currentInputFormat);
    }
}

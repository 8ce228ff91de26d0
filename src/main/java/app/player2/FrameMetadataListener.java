package app.player2;

import android.media.MediaFormat;

import r3.Intrinsics;

public final class FrameMetadataListener implements n0.x_2 {

    public final LivePlayer player;

    public FrameMetadataListener(LivePlayer player) {
        this.player = player;
    }

    @Override
    public final void a(long releaseTimeNs, long renderTimeNs, o.q_2 f, MediaFormat currentInputFormat) {
        Intrinsics.checkNotNullParameter(f, "f");
        LivePlayer livePlayer = this.player;
        // sessionSeq is incremented on every call, before the arguments are forwarded unchanged to
        // retryLoader.
        livePlayer.sessionSeq.incrementAndGet();
        livePlayer.retryLoader.a(releaseTimeNs, renderTimeNs, f, currentInputFormat);
    }
}

/*
 * Video renderer on n0.n_2 whose behaviour is steered by its owning RendererFactory and by a
 * decoder-order flag. While the owner's volatile dropFrames is true, R0 and S0 return false. In
 * that case T0 returns true only for late frames, those with earlyUs below zero. Otherwise each of
 * these methods defers to the superclass. T reorders the superclass's decoder list with b2.q_2
 * when preferSoftware is set.
 */
package app.player2;

import java.util.List;

import d0.MediaCodecSelector;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GuardedVideoRenderer extends n0.n_2 {
    public final boolean preferSoftware;

    public final RendererFactory owner;

    public GuardedVideoRenderer(RendererFactory owner, boolean preferSoftware, n0.k_2 builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(owner, "owner");
        this.owner = owner;
        this.preferSoftware = preferSoftware;
    }

    @Override
    public final boolean R0(long earlyUs, long elapsedRealtimeMs, boolean isLastBuffer) {
        if (this.owner.dropFrames) {
            return false;
        }
        return super.R0(earlyUs, elapsedRealtimeMs, isLastBuffer);
    }

    @Override
    public final boolean S0(long earlyUs, long elapsedRealtimeMs, boolean isLastBuffer) {
        if (this.owner.dropFrames) {
            return false;
        }
        return super.S0(earlyUs, elapsedRealtimeMs, isLastBuffer);
    }

    @Override
    public final List T(MediaCodecSelector mediaCodecSelector, o.q_2 format, boolean requiresSecureDecoder) throws d0.a0_2 {
        Intrinsics.checkNotNullParameter(mediaCodecSelector, "mediaCodecSelector");
        Intrinsics.checkNotNullParameter(format, "format");
        List decoders = super.T(mediaCodecSelector, format, requiresSecureDecoder);
        if (!this.preferSoftware) {
            return decoders;
        }
        // sortedWith returns a new sorted list and leaves the superclass's list as it was.
        return CollectionsKt.sortedWith(decoders, new b2.q_2(1));
    }

    @Override
    public final boolean T0(long earlyUs, long elapsedSinceLastRenderUs) {
        if (this.owner.dropFrames) {
            return earlyUs < 0;
        }
        return super.T0(earlyUs, elapsedSinceLastRenderUs);
    }
}

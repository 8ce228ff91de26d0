/*
 * Forwards a reported video size to the activity's AspectRatioFrame, with kind choosing any extra
 * work. Kind 0 and any kind other than 1 only resize the frame. Kind 1 also checks for full
 * screen, a playing channel and a visible overlay banner; when all three hold, it posts an
 * OverlayRunnable for that channel 300 ms later on the activity's handler.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import java.io.Serializable;

import app.catalog.ChannelRecord;
import app.player2.LivePlayer;
import app.stream.OverlayRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class VideoSizeCallback implements Function3 {
    public final int kind;
    public final MainActivity activity;

    public VideoSizeCallback(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object serializable, Object obj, Object obj2) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        // The arguments must be two Integers and a Float, or the casts and unboxing fail before
        // any branch runs; setVideoSize receives the Float first, then the two ints in their
        // original order.
        int intValue = ((Integer) serializable).intValue();
        int intValue2 = ((Integer) obj).intValue();
        float floatValue = ((Float) obj2).floatValue();
        switch (kind) {
            case 0: {
                AspectRatioFrame aspectRatioFrame = this.activity.video;
                // video is a late-initialised property, so a size report that arrives before it is
                // set throws instead of being skipped.
                if (aspectRatioFrame == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                aspectRatioFrame.setVideoSize(floatValue, intValue, intValue2);
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                AspectRatioFrame aspectRatioFrame = activity.video;
                if (aspectRatioFrame == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                aspectRatioFrame.setVideoSize(floatValue, intValue, intValue2);

                LivePlayer livePlayer = activity.player;
                if (livePlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                ChannelRecord channelRecord = livePlayer.currentChannel;
                // Both a current channel and the FULL screen are required; once they hold, an
                // unset overlay throws instead of being skipped.
                if (channelRecord != null && activity.screen == Screen.FULL) {
                    ChannelOverlay channelOverlay = activity.overlay;
                    if (channelOverlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    if (channelOverlay.isBannerVisible()) {
                        // The channel is read now and handed to the runnable, so a switch during
                        // the 300 ms delay does not change which record it receives.
                        activity.handler.postDelayed(new OverlayRunnable(activity, channelRecord, 17), 300L);
                    }
                }
                return unit;
            }
            default: {
                AspectRatioFrame aspectRatioFrame = this.activity.video;
                if (aspectRatioFrame == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("video");
                    throw null;
                }
                aspectRatioFrame.setVideoSize(floatValue, intValue, intValue2);
                break;
            }
        }
        return unit;
    }
}

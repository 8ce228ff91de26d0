/*
 * Watches the player's analytics events to log the video codec, resolution, frame rate and
 * decoder, and writes counters and state back into the owning LivePlayer. The player's
 * formatByStream map holds the codec last recorded for each stream id. When the current stream
 * reports a codec that differs from the stored one, the new value is recorded and a background job
 * is launched on the IO dispatcher with the account, stream id and codec. Dropped frames are added
 * to the player's stallCount, and the decoder name is kept in decoderName.
 */
package app.player2;

import android.util.Log;

import app.catalog.ChannelItem;
import app.xtream.Account;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Analytics listener of {@link LivePlayer}: logs the incoming video format and the decoder in use,
 * and remembers the codec seen for each stream.
 */
public final class DecoderListener implements androidx.media3.exoplayer.analytics.AnalyticsListener {

    public final LivePlayer player;

    public DecoderListener(LivePlayer player) {
        this.player = player;
    }

    // -- AnalyticsListener overrides ---------------------------------------

    @Override
    public final void onVideoInputFormatChanged(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime, androidx.media3.common.Format format) {
        final HashMap formatByStream = this.player.formatByStream;
        // log & remember real codec per stream
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(format, "format");
        Object handlerToken = LivePlayer.handlerToken;
        String codec;
        String mime = format.sampleMimeType;
        if (mime != null) {
            // Each case confirms the MIME type with equals, and only AVC, HEVC and MPEG-2 get
            // fixed short names. Any other type keeps the part after the slash, so video/x-foo
            // becomes x-foo, and a type without a slash is kept whole.
            switch (mime.hashCode()) {
                case 1331836730:
                    codec = mime.equals("video/avc") ? "h264" : kotlin.text.StringsKt.substringAfter(mime, '/', mime);
                    break;
                case -1662541442:
                    codec = mime.equals("video/hevc") ? "hevc" : kotlin.text.StringsKt.substringAfter(mime, '/', mime);
                    break;
                case 5751993:
                    codec = mime.equals("video/mpeg2") ? "mpeg2" : kotlin.text.StringsKt.substringAfter(mime, '/', mime);
                    break;
                default:
                    codec = kotlin.text.StringsKt.substringAfter(mime, '/', mime);
                    break;
            }
        } else {
            codec = null;
        }
        if (codec != null) {
            String lang = format.language;
            if (lang == null) {
                lang = "";
            }
            int vw = format.width;
            int vh = format.height;
            float vFps = format.frameRate;
            // A frame rate of zero or below is unknown and prints as ?; otherwise it gets two
            // decimals in the default locale, e.g. 25.0 gives 25.00.
            String str = vFps > 0.0f ? String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(vFps)}, 1)) : "?";
            Log.i("LivePlayer", "video " + codec + " " + lang + " " + vw + "x" + vh + " " + str + "fps");
            VariantSelector variantGroup = this.player.sourceList;
            if (variantGroup != null) {
                PlaybackAttempt sel = variantGroup.currentSelection();
                if (sel != null) {
                    ChannelItem ch = sel.variant;
                    Account acc = this.player.currentAccount;
                    // store the codec only when it changed for this stream
                    if (acc != null && !kotlin.jvm.internal.Intrinsics.areEqual(formatByStream.get(ch.id), codec)) {
                        // The map is updated before the launch, so later reports of the same codec
                        // skip the IO job; without an account nothing is stored or sent.
                        formatByStream.put(ch.id, codec);
                        kotlinx.coroutines.CoroutineScope scope = this.player.scope;
                        kotlinx.coroutines.BuildersKt.launch(scope, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ChannelActionCoroutine(acc, sel.variant.id, codec, null, 0));
                    }
                }
            }
        }
    }

    @Override
    public final void onDroppedVideoFrames(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Counts accumulate across callbacks and are not reset anywhere in these listeners.
        this.player.stallCount += droppedFrames;
    }

    /**
     * Decoder names starting with OMX.google., c2.android. or ffmpeg are tagged SOFTWARE in the
     * log, e.g. c2.android.avc.decoder gets the tag and an unlisted vendor name does not.
     */
    @Override
    public final void onVideoDecoderInitialized(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime eventTime, String name, long initializationDurationMs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        // remember which decoder is rendering the stream
        this.player.decoderName = name;
        // log the decoder, flagging software decoders
        Log.i("LivePlayer", "video decoder " + name + (!(kotlin.text.StringsKt.startsWith(name, "OMX.google.", false) || kotlin.text.StringsKt.startsWith(name, "c2.android.", false) || kotlin.text.StringsKt.startsWith(name, "ffmpeg", false)) ? "" : " (SOFTWARE)") + " (" + initializationDurationMs + "ms)");
    }
}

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
public final class DecoderListener implements x.c_2 {

    public final LivePlayer player;

    public DecoderListener(LivePlayer player) {
        this.player = player;
    }

    // -- x.c_2 overrides --------------------------------------------------

    @Override
    public final void f(x.a_2 eventTime, o.q_2 format) {
        final HashMap formatByStream = this.player.formatByStream;
        // log & remember real codec per stream
        r3.h.e(format, "format");
        Object handlerToken = LivePlayer.handlerToken;
        String codec;
        String mime = format.p;
        if (mime != null) {
            // Only the three listed MIME types map to a short name; any other type, or a string
            // whose hash matches but equals fails, goes through the same r0 call as the default
            // branch.
            switch (mime.hashCode()) {
                case 1331836730:
                    codec = mime.equals("video/avc") ? "h264" : v3.j_2.r0(mime, '/', mime);
                    break;
                case -1662541442:
                    codec = mime.equals("video/hevc") ? "hevc" : v3.j_2.r0(mime, '/', mime);
                    break;
                case 5751993:
                    codec = mime.equals("video/mpeg2") ? "mpeg2" : v3.j_2.r0(mime, '/', mime);
                    break;
                default:
                    codec = v3.j_2.r0(mime, '/', mime);
                    break;
            }
        } else {
            codec = null;
        }
        if (codec != null) {
            String lang = format.l;
            // A missing language is logged as an empty field rather than "null".
            if (lang == null) {
                lang = "";
            }
            int vw = format.w;
            int vh = format.x;
            float vFps = format.B;
            // Frame rate is printed with two decimals only when positive, e.g. 25.0 gives "25.00";
            // zero or negative prints "?". The decimal separator follows the default locale.
            String str = vFps > 0.0f ? String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(vFps)}, 1)) : "?";
            Log.i("LivePlayer", "video " + codec + " " + lang + " " + vw + "x" + vh + " " + str + "fps");
            VariantSelector variantGroup = this.player.sourceList;
            if (variantGroup != null) {
                PlaybackAttempt sel = variantGroup.currentSelection();
                if (sel != null) {
                    ChannelItem ch = sel.variant;
                    Account acc = this.player.currentAccount;
                    // store the codec only when it changed for this stream
                    if (acc != null && !r3.h.a(formatByStream.get(ch.id), codec)) {
                        formatByStream.put(ch.id, codec);
                        b4.c_2 scope = this.player.scope;
                        d4.e_2 dispatcher = x3.h0_2.a;
                        x3.x_2.l(scope, d4.d_2.j, new ChannelActionCoroutine(acc, sel, codec, null, 0), 2);
                    }
                }
            }
        }
    }

    @Override
    public final void g(x.a_2 eventTime, int droppedFrames) {
        // Dropped frames add up across events; this never resets stallCount.
        this.player.stallCount += droppedFrames;
    }

    @Override
    public final void i(x.a_2 eventTime, String name, long initializationDurationMs) {
        r3.h.e(name, "name");
        // remember which decoder is rendering the stream
        this.player.decoderName = name;
        // log the decoder, flagging software decoders
        Log.i("LivePlayer", "video decoder " + name + (!(v3.q_2.a0(name, "OMX.google.", false) || v3.q_2.a0(name, "c2.android.", false) || v3.q_2.a0(name, "ffmpeg", false)) ? "" : " (SOFTWARE)") + " (" + initializationDurationMs + "ms)");
    }
}

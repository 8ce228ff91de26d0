/*
 * Builds the ordered renderer array for a player from a MainActivity. buildRenderers adds a video
 * renderer and swaps it for a GuardedVideoRenderer that points back to this factory. It then
 * appends audio, text, four metadata renderers, o0.a_2 and c0.h, all wired to the caller's Handler
 * or its Looper. enableDecoderFallback feeds both video builders and the audio renderer, and the
 * shared c0.b_2 goes into the first video builder and the audio renderer. dropFrames is read by
 * the guarded renderer on its render checks.
 */
package app.player2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.network.AppSettings;
import app.stream.ConnectionSpec;

public final class RendererFactory {

    public final c0.b_2 bandwidthMeter;

    public final MainActivity activity;
    public boolean enableDecoderFallback;
    /**
     * Volatile, so a write from another thread reaches the renderer's checks without locking.
     */
    public volatile boolean dropFrames;

    public RendererFactory(MainActivity activity) {
        this.activity = activity;
        this.bandwidthMeter = new c0.b_2(activity);
        this.enableDecoderFallback = true;
    }

    public final w.a_2[] buildRenderers(Handler handler, w.x_2 onVideoSizeChanged, w.x_2 onAudioEvent, w.x_2 onTextEvent, w.x_2 onMetadataEvent) {
        ArrayList renderers = new ArrayList();
        boolean decoderFallback = this.enableDecoderFallback;
        // Taken while the list is still empty, so it is 0 and the first renderer added is the
        // video one.
        int videoRendererIndex = renderers.size();
        n0.k_2 rendererBuilder = new n0.k_2(this.activity);
        rendererBuilder.c = this.bandwidthMeter;
        rendererBuilder.d = 5000L;
        rendererBuilder.e = decoderFallback;
        rendererBuilder.f = handler;
        rendererBuilder.g = onVideoSizeChanged;
        rendererBuilder.h = 50;
        boolean built = rendererBuilder.b;
        // The conditions passed to r2.a_2.s are that the builder is not yet built, and that
        // handler and onVideoSizeChanged are either both null or both set; only after these is the
        // builder marked built.
        r2.a_2.s(!built);
        Handler handler2 = rendererBuilder.f;
        r2.a_2.s((handler2 == null && rendererBuilder.g == null) || (handler2 != null && rendererBuilder.g != null));
        rendererBuilder.b = true;
        renderers.add(new n0.n_2(rendererBuilder));
        // Find the index of the default video renderer so it can be replaced.
        Iterator iterator = r2.a_2.Q(videoRendererIndex, renderers.size()).iterator();
        Object found;
        // Scans indices from videoRendererIndex to the end of the list and stops at the first
        // n0.n_2; found ends up null if none is seen.
        do {
            s3.b_2 indexIterator = (s3.b_2) iterator;
            if (!indexIterator.j) {
                found = null;
                break;
            }
            found = indexIterator.next();
        } while (!(renderers.get(((Number) found).intValue()) instanceof n0.n_2));
        Integer num = (Integer) found;
        if (num != null) {
            int i = num.intValue();
            // The hw_decoder_first setting, which defaults to true, becomes the renderer's
            // preferSoftware flag, so with the default the decoder list is re-sorted.
            boolean hardwareFirst = AppSettings.instance().prefs.getBoolean("hw_decoder_first", true);
            n0.k_2 rendererBuilder2 = new n0.k_2(this.activity);
            rendererBuilder2.d = 5000L;
            rendererBuilder2.e = decoderFallback;
            rendererBuilder2.f = handler;
            rendererBuilder2.g = onVideoSizeChanged;
            // The replacement builder differs from the first: c is left unset and h is 10 instead
            // of 50.
            rendererBuilder2.h = 10;
            renderers.set(i, new GuardedVideoRenderer(this, hardwareFirst, rendererBuilder2));
        }
        y.i0_2 playerBuilder = new y.i0_2(this.activity);
        r2.a_2.s(!playerBuilder.c);
        playerBuilder.c = true;
        // Fills in only the builder parts that are missing and keeps any already present.
        if (playerBuilder.b == null) {
            p.n_2[] processors = new p.n_2[0];
            playerBuilder.b = new b0.t_2(processors);
        }
        if (playerBuilder.e == null) {
            if (playerBuilder.f == null) {
                playerBuilder.f = new x.b_2(this.activity);
            }
            if (playerBuilder.d == null) {
                playerBuilder.d = y.l0_2.a;
            }
            y.c0_2 renderersFactoryBuilder = new y.c0_2(this.activity);
            Context context = renderersFactoryBuilder.a;
            if (context == null) {
                renderersFactoryBuilder.d = null;
            }
            x.b_2 allocatorFactory = renderersFactoryBuilder.b = playerBuilder.f;
            renderersFactoryBuilder.c = playerBuilder.d;
            if (allocatorFactory == null) {
                renderersFactoryBuilder.b = new x.b_2(context);
            }
            playerBuilder.e = new y.d0_2(renderersFactoryBuilder);
        } else {
            // When e was already set, the conditions passed to r2.a_2.s are that f and d are both
            // null.
            r2.a_2.s(playerBuilder.f == null);
            r2.a_2.s(playerBuilder.d == null);
        }
        y.k0_2 audioSink = new y.k0_2(playerBuilder);
        ConnectionSpec it2 = new ConnectionSpec(22, audioSink);
        boolean fallback = this.enableDecoderFallback;
        c0.b_2 bandwidthMeter2 = this.bandwidthMeter;
        renderers.add(new y.o0_2(this.activity, bandwidthMeter2, fallback, handler, onAudioEvent, it2));
        Looper looper = handler.getLooper();
        renderers.add(new i0.e_2(onTextEvent, looper));
        Looper metadataLooper = handler.getLooper();
        // Adds four identical metadata renderers that share one output and one Looper.
        for (int i = 0; i < 4; i++) {
            renderers.add(new e0.b_2(onMetadataEvent, metadataLooper));
        }
        renderers.add(new o0.a_2());
        // This renderer gets a new c0.b_2 of its own, not the bandwidthMeter field.
        c0.b_2 bandwidthMeter = new c0.b_2(this.activity);
        renderers.add(new c0.h(bandwidthMeter));
        // The array follows insertion order: video, audio, text, four metadata renderers, o0.a_2
        // and then c0.h.
        return (w.a_2[]) renderers.toArray(new w.a_2[0]);
    }
}

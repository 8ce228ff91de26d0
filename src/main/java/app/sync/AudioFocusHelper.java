package app.sync;

import android.media.AudioFocusRequest;

public abstract class AudioFocusHelper {
    /** Creates an AudioFocusRequest builder for the given focus gain. */
    public static AudioFocusRequest.Builder createFocusRequestBuilder(int gain) {
        // gain must be an AudioManager AUDIOFOCUS_GAIN constant; the builder rejects other values.
        return new AudioFocusRequest.Builder(gain);
    }
}
